/*
 * Decides whether giving firstValue to variable first and secondValue to variable second is
 * consistent for a MatchSearch. It reads the required relation from search.adjacency and checks it
 * against search.edgeTypes, handling search.sinkNode as a special value. A pair that passes must
 * then be accepted by each non-null FeatureScorer in constraints. When MatchSearch.debugWindow is
 * set, every decision is written to it as a note naming both labels and values and, on rejection,
 * the reason.
 */
package com.cymelia.parc.pda.constraints;

public class CellChecker implements routing.Compatibility
{
  /**
   * Rules checked after the structural test, from the last index to the first. A null array means
   * that only the structural test applies.
   */
  protected FeatureScorer[] constraints;

  final MatchSearch search;

  CellChecker(MatchSearch search, FeatureScorer[] constraints)
  {
    this.search = search;
    this.constraints = constraints;
  }

  public boolean isCompatible(int first, int firstValue, int second, int secondValue)
  {
    boolean bypassed = FeatureScorer.bypass != 0;

    // Relation code for the two variables. Zero means they are unrelated, so any pair of values is
    // accepted at once.
    byte relation = this.search.adjacency[first][second];

    if (relation == 0)
    {
      if (MatchSearch.debugWindow != null)
      {
        MatchSearch.debugWindow.appendNote(new StringBuffer(decodeLabel("")).append(this.search.context.labelList.elementAt(first)).append(decodeLabel("")).append(firstValue).append(decodeLabel("")).append(this.search.context.labelList.elementAt(second)).append(decodeLabel("")).append(secondValue).append(decodeLabel("")).toString());
      }

      return true;
    }
    boolean debug = MatchSearch.debugWindow != null;
    StringBuffer trace = null;
    int reason = 0;

    if (debug)
    {
      trace = new StringBuffer();
      trace.append(new StringBuffer(decodeLabel("")).append(this.search.context.labelList.elementAt(first)).append(decodeLabel("")).append(firstValue).append(decodeLabel("")).append(this.search.context.labelList.elementAt(second)).append(decodeLabel("")).append(secondValue).append(decodeLabel("")).toString());
    }

    boolean compatible;

    // While the bypass flag is set, each branch falls through to the next one.
    evaluate:
    {
      // Relation 2 is the one case in which a sink value may pair with a non-sink value.
      if (relation == 2)
      {
        if (firstValue == this.search.sinkNode)
        {
          if (secondValue == this.search.sinkNode)
          {
            compatible = true;
            if (!bypassed)
              break evaluate;
          }
          // If only the first value is the sink, the second value's row in edgeTypes must contain
          // no 2.
          compatible = isRowFree(this.search.edgeTypes, secondValue, relation);
          reason = 2;
          if (!bypassed)
            break evaluate;
        }
        if (secondValue == this.search.sinkNode)
        {
          // If only the second value is the sink, the first value's row must contain no 2.
          compatible = isRowFree(this.search.edgeTypes, firstValue, relation);
          reason = 1;
          if (!bypassed)
            break evaluate;
        }
        // If neither value is the sink, the edge type between the two values must be exactly 2.
        compatible = this.search.edgeTypes[firstValue][secondValue] == relation;
        reason = 3;
        if (!bypassed)
          break evaluate;
      }
      // For any other nonzero relation, a sink value is allowed only alongside another sink value.
      // For example, sinkNode 7 with values 7 and 3 is rejected with reason 4.
      if ((firstValue == this.search.sinkNode) || (secondValue == this.search.sinkNode))
      {
        compatible = firstValue == secondValue;
        reason = 4;
        if (bypassed)
        {
          compatible = this.search.edgeTypes[firstValue][secondValue] == relation;
          reason = 5;
        }
      }
      else
      {
        // Neither value is the sink, so the edge type between them must equal the required
        // relation, for example relation 1 needs edgeTypes[fv][sv] == 1.
        compatible = this.search.edgeTypes[firstValue][secondValue] == relation;
        reason = 5;
      }
    }
    if (!compatible)
    {
      if (debug)
      {
        String detail = "";

        // Maps the reason code set above to a decoded explanation for the trace. Without bypass,
        // each case stops after setting its own text.
        switch (reason)
        {
        case 1:
          detail = decodeLabel("");

          if (!bypassed)
            break;
        case 2:
          detail = decodeLabel("");

          if (!bypassed)
            break;
        case 3:
          detail = decodeLabel("");

          if (!bypassed)
            break;
        case 4:
          detail = decodeLabel("");

          if (!bypassed)
            break;
        case 5:
          detail = decodeLabel("");
        }

        trace.append(new StringBuffer(decodeLabel("")).append(detail).append("\n").toString());

        MatchSearch.debugWindow.appendNote(trace.toString());
      }

      return compatible;
    }

    // With no rules, a structurally compatible pair is accepted.
    if (this.constraints == null)
    {
      if (debug)
      {
        trace.append(decodeLabel(""));

        MatchSearch.debugWindow.appendNote(trace.toString());
      }

      return compatible;
    }

    // Scans the rules from last to first and stops at the first rule that rejects. Null entries
    // count as accepting.
    int index = this.constraints.length - 1;

    boolean checkBound = !bypassed;

    while (true)
    {
      if (checkBound)
      {
        if (index < 0)
        {
          if (debug)
          {
            trace.append(decodeLabel(""));

            MatchSearch.debugWindow.appendNote(trace.toString());
          }

          return true;
        }
        checkBound = false;
      }

      FeatureScorer rule = this.constraints[index];

      if ((rule == null) || (rule.accepts(first, firstValue, second, secondValue))) {
        index--;
        checkBound = true;
      }
      else
      {
        if (debug)
        {
          trace.append(new StringBuffer(decodeLabel("")).append(MatchSearch.shortClassName(rule.getClass())).append("\n").toString());

          MatchSearch.debugWindow.appendNote(trace.toString());
        }

        // The debug note names the rejecting rule by its short class name before false is
        // returned.
        return false;
      }
    }
  }

  /**
   * True when no cell in the given row equals value. For example, row {0,2,1} with value 2 gives
   * false and with value 3 gives true.
   */
  final boolean isRowFree(byte[][] matrix, int row, int value)
  {
    boolean bypassed = FeatureScorer.bypass != 0;

    // The column bound is the matrix's row count, so each row must be at least as long as the
    // number of rows.
    int size = matrix.length;
    int column = 0;
    boolean checkBound = !bypassed;

    while (true)
    {
      byte cell;
      if (checkBound)
      {
        if (column < size)
        {
          checkBound = false;
          continue;
        }

        cell = 1;

        if (!bypassed) {
          return cell != 0;
        }
      }
      else
      {
        cell = matrix[row][column];
      }

      if (cell == value) {
        return false;
      }
      column++;
      checkBound = true;
    }
  }

  // Decodes an obfuscated string literal.
  private static String decodeLabel(String text)
  {
    char[] chars = text.toCharArray();
    int index = 0;

    do
    {
      int key;
      // Uses the same position-cycled XOR scheme as other decoders, but with a different set of
      // five keys.
      switch (index % 5)
      {
      case 0:
        key = 13;
        break;
      case 1:
        key = 32;
        break;
      case 2:
        key = 119;
        break;
      case 3:
        key = 43;
        break;
      default:
        key = 44;
      }

      chars[index] = ((char)(chars[index] ^ key));
      index++;
    }
    while (index < chars.length);

    return new String(chars);
  }
}
