package com.sylanix.apps.reader.utils;

import android.graphics.Paint;

import com.sylanix.apps.reader.data.ChapterVO;
import com.sylanix.apps.reader.data.CommandVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * Robolectric's default graphics measure a text as one pixel a char, so widths here are counts.
 */
@RunWith(RobolectricTestRunner.class)
public class BookMLReaderTest {
    private final Paint paint = new Paint();

    @Test
    public void linesBreakAtSpacesWithinTheWidthAndALongerWordIsSplit() {
        assertEquals(Arrays.asList("one two ", "three ", "fourfives", "ixseven"),
                BookMLReader.breakLines(" one two\n three fourfivesixseven ", paint, 9));
    }

    private ChapterVO load(float height, boolean tsc) throws Exception {
        BookMLReader reader = new BookMLReader();
        reader.init("bml/part1.bml");
        // Heading 10 + spacing 5 on top; title lines take 35, header lines 25, paragraph lines 15
        return reader.loadChapter(1, RuntimeEnvironment.getApplication().getAssets(), paint, 1000, height,
                30, 20, 10, 10, 5, "null/", tsc);
    }

    @Test
    public void pagesFillUpToTheHeightBelowThePageHeading() throws Exception {
        ChapterVO chapter = load(100, false);
        // Page 1: title, header and one paragraph line (15 + 35 + 25 + 15 = 90); then five lines a page
        assertEquals(Arrays.asList(CommandVO.COMMAND_TYPE.TITLE, CommandVO.COMMAND_TYPE.HEADER, CommandVO.COMMAND_TYPE.PARAGRAPH),
                Arrays.asList(chapter.getPages().get(0).getCommands().get(0).commandType,
                        chapter.getPages().get(0).getCommands().get(1).commandType,
                        chapter.getPages().get(0).getCommands().get(2).commandType));
        assertEquals("பகுதி - 1", chapter.getPages().get(0).getCommands().get(0).script);
        assertEquals(5, chapter.getPages().get(1).getCommands().size());
        assertEquals(1 + 47 / 5 + 1, chapter.getPages().size());

        // A line higher than the page still gets a page of its own
        assertEquals(50, load(20, false).getPages().size());
        assertEquals(UnicodeUtil.unicode2tsc("பகுதி - 1"), load(100, true).getPages().get(0).getCommands().get(0).script);
    }
}
