/*
 * Tests StyledText in three ways: cloning, trimming a trailing newline, and splitting a
 * TextStringBitmapObject that holds it. The clone test changes the copy's size and its first run,
 * so the original can stay at 12 only if both are the copy's own. The newline test follows the end
 * of a run as the text shrinks. The split test sets RelatedToken.debugEnabled, a static flag, and
 * resets it in a finally block.
 */
package com.cymelia.parc.pda.tokens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.PixelBitmap;
import com.objectspace.jgl.DList;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * The style of a text token of the scanned-page mode, which startEditing reads and setFontSize
 * changes; a text token that is split or copied carries a copy of it.
 */
class StyledTextTest {

    @Test
    void aCopiedTextKeepsItsOwnSizeAndRuns() {
        StyledText text = new StyledText();
        text.text = "ab";
        // Reading from the getters and the later asserts, the family is "Serif", the size is 12,
        // 0xff0000 is what getColor answers, and the third int is the run's end.
        text.typingStyle = new RunFormat(true, 0, 0, "Serif", 12, false, false, false, 0xff0000);
        text.runs = new DList();
        text.runs.add(new RunFormat(true, 0, 2, "Serif", 12, false, false, false, 0xff0000));

        StyledText copy = (StyledText) text.clone();
        // Changes only the copy, so the asserts below show whether the original's style and run
        // list were shared.
        copy.setFontSize(20);
        ((RunFormat) copy.runs.at(0)).fontSize = 20;

        assertEquals(12, text.getFontSize());
        assertEquals(12, ((RunFormat) text.runs.at(0)).fontSize);
        assertEquals(20, copy.getFontSize());
        assertEquals("ab", copy.text);
        assertEquals("Serif", copy.getFontFamily());
        assertEquals(0xff0000, copy.getColor());
    }

    @Test
    void onlyATrailingNewlineIsRemoved() {
        StyledText text = new StyledText();
        text.runs = new DList();
        // The run covers all three characters, ending at 3, so removing the newline must pull its
        // end back to 2.
        RunFormat run = new RunFormat(true, 0, 3, "Serif", 12, false, false, false, 0);
        text.runs.add(run);
        text.text = "ab\n";
        text.removeTrailingNewline();
        assertEquals("ab", text.text);
        assertEquals(2, run.end);

        // The second call finds no newline; the preemptive 5-second timeout turns a hang into a
        // failure instead of a stuck build.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> text.removeTrailingNewline());
        assertEquals("ab", text.text);
        // With empty text there is nothing to trim, and the run keeps its end of 2.
        text.text = "";
        text.removeTrailingNewline();
        assertEquals(2, run.end);
    }

    @Test
    void aTextTokenCutInTwoGivesTwoTextTokensWithTheDebugFlagOn() {
        StyledText style = new StyledText();
        style.text = "ab";
        style.typingStyle = new RunFormat(true, 0, 0, "Serif", 12, false, false, false, 0);
        style.runs = new DList();
        // The token's bitmap is 10 wide and 4 high; scanning with a 4 by 4 bitmap is expected to
        // give two pieces, the second still carrying the text "ab".
        TextStringBitmapObject token = new TextStringBitmapObject(
                new Bitmap(new PixelBitmap(10, 4, 0xff000000), 0, 0), style);
        RelatedToken.debugEnabled = true;
        try {
            DList pieces = token.scanForward(new Bitmap(new PixelBitmap(4, 4, 0xff000000), 0, 0));
            assertEquals(2, pieces.size());
            assertEquals("ab", ((TextStringBitmapObject) pieces.at(1)).getStyle().text);
        } finally {
            RelatedToken.debugEnabled = false;
        }
    }
}
