/*
 * Checks that TutorialSetup.main writes a grant to .java.policy in the home folder, letting code
 * under the working folder's players directory execute any file. The file is created when missing
 * and appended to when present. Both folders are temporary; they are set through the user.dir and
 * user.home properties before each test and put back after it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TutorialSetupTest {

    @TempDir
    Path work;
    @TempDir
    Path home;

    private String oldDir;
    private String oldHome;

    @BeforeEach
    void pointPropertiesAtTempFolders() {
        // The old values are kept so that later tests in the same JVM see the real folders again.
        oldDir = System.getProperty("user.dir");
        oldHome = System.getProperty("user.home");
        System.setProperty("user.dir", work.toString());
        System.setProperty("user.home", home.toString());
    }

    @AfterEach
    void restoreProperties() {
        System.setProperty("user.dir", oldDir);
        System.setProperty("user.home", oldHome);
    }

    private String expectedGrant() {
        // toUri().getPath() gives the folder in URL form with forward slashes, and the code base
        // names every file in players.
        String codebase = "file:" + work.toUri().getPath() + "players/*";
        return "\ngrant codeBase \"" + codebase + "\" {\n"
            + "permission java.io.FilePermission \"<<ALL FILES>>\", \"execute\";\n"
            + "};\n";
    }

    @Test
    void createsPolicyWithExecuteGrantForPlayers() throws Exception {
        TutorialSetup.main(new String[0]);
        String policy = Files.readString(home.resolve(".java.policy"), StandardCharsets.UTF_8);
        assertEquals(expectedGrant(), policy);
    }

    @Test
    void appendsToExistingPolicyAndKeepsIt() throws Exception {
        Path policyFile = home.resolve(".java.policy");
        String existing = "grant { permission java.util.PropertyPermission \"*\", \"read\"; };\n";
        Files.writeString(policyFile, existing, StandardCharsets.UTF_8);
        TutorialSetup.main(new String[0]);
        String policy = Files.readString(policyFile, StandardCharsets.UTF_8);
        // startsWith checks that the old grant stays first; the equality then checks that the new
        // grant is appended once with nothing else added.
        assertTrue(policy.startsWith(existing));
        assertEquals(existing + expectedGrant(), policy);
    }
}
