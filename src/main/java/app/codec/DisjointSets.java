package app.codec;

public class DisjointSets {
  protected IntRange[] nodes;

  public DisjointSets(int size) {
    this.nodes = new IntRange[size];
    int i = 0;
    while (i < size) {
      this.nodes[i] = new IntRange(i);
      i++;
    }
  }

  public int find(int x) {
    int result = x;
    if (this.nodes[x].high != x) {
      result = find(this.nodes[x].high);
      this.nodes[x].high = result;
    }
    return result;
  }

  public int union(int a, int b) {
    int ra = find(a);
    int rb = find(b);
    if (ra == rb) return ra;
    int r1;
    int r2;
    if (this.nodes[ra].step < this.nodes[rb].step) {
      r1 = rb;
      r2 = ra;
    } else {
      r1 = ra;
      r2 = rb;
    }
    this.nodes[r2].high = r1;
    this.nodes[r1].step = (this.nodes[r1].step + this.nodes[r2].step);
    return r1;
  }

  public int unionOrdered(int a, int b) {
    if (a <= b) {
      return union(a, b);
    } else {
      return union(b, a);
    }
  }

  public int size() {
    return this.nodes.length;
  }

  public String toString() {
    int count = this.nodes.length;
    StringBuffer sb = new StringBuffer();
    sb.append(_xorDecode(""));
    int root = 0;
    while (root < count) {
      if (this.nodes[root].high == root) {
        sb.append(new StringBuffer(" ").append(root).append(_xorDecode("")).toString());
        int member = 0;
        int first = 1;
        while (member < count) {
          if (find(member) == root) {
            if (first == 1) {
              sb.append(member);
            } else {
              sb.append(new StringBuffer(" ").append(member).toString());
            }
            first = 0;
          }
          member++;
        }
        sb.append("");
      }
      root++;
    }
    sb.append("");
    return sb.toString();
  }

  // Decodes an obfuscated string literal.
  private static String _xorDecode(String s) {
    char[] key = "L\u0005\u0001\u0018\u007f".toCharArray();
    char[] data = s.toCharArray();
    for (int i = 0; i < data.length; i++) {
      data[i] = (char)(data[i] ^ key[i % key.length]);
    }
    return new String(data);
  }
}
