import java.io.File;
import java.io.FileWriter;

/*
 * Appends a Java2 security policy grant to the user's policy file
 */

// Directories
// USERDIR/players - codebase that is granted the execute permission
// HOMEDIR/.java.policy - Java2 Security Policy file the grant is appended to
// USERDIR - default Java system property user.dir
// HOMEDIR - default Java system property user.home

public class TutorialSetupAgain  {


  protected static String sm_str_policyFilename = ".java.policy";

  public static void main(String args[]) {
 
	try {
	  String str_user_dir = System.getProperty("user.dir"); 
  	  String str_home_dir = System.getProperty("user.home");

	  // The separator swap turns a Windows path such as C:\work into file:/C:/work, since a
	  // codeBase must be a URL.
	  String  str_codebase = "file:" + (str_user_dir.startsWith("/") ? "" : "/") + str_user_dir.replace(File.separatorChar, '/');
	  
	  
	  String str_site_python_codebase = str_codebase + "/players/" + "*";

	  // grant entry allowing code under the players directory to execute any file
	  String str_java_policy = 
		"\ngrant codeBase " + "\"" + str_site_python_codebase + "\"" + " {\n" +
		  "permission java.io.FilePermission \"<<ALL FILES>>\", \"execute\";\n" +
		"};\n";

	  File java_policy = new File(str_home_dir + File.separator + sm_str_policyFilename);

	  FileWriter out;

	  // Appending preserves the grants already present; the plain constructor is used only when
	  // the policy file does not exist yet.
	  if(java_policy.exists()) { 
	    out = new FileWriter(java_policy.getAbsolutePath(), true);/* append data to existing file*/
	  } else {
	    out = new FileWriter(java_policy);
	  }


	  out.write(str_java_policy);
	  out.close();
 
	} catch (Exception e) {
		System.err.println("main exception: " + e);
		e.printStackTrace();

	} catch (Error e) {
		System.err.println("main error: " + e);
		e.printStackTrace();
	}
  }
}
