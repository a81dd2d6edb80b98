package com.sylanix.apps.reader.utils;

import android.content.res.AssetManager;
import android.graphics.Paint;

import com.sylanix.apps.reader.data.ChapterVO;
import com.sylanix.apps.reader.data.CommandVO;
import com.sylanix.apps.reader.data.PageVO;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a chapter of a BookML book and lays it out into pages. BookML is plain XML:
 * &lt;bml&gt;&lt;chapter&gt;&lt;title&gt;…&lt;/title&gt;&lt;header&gt;…&lt;/header&gt;&lt;p&gt;…&lt;/p&gt;&lt;/chapter&gt;…&lt;/bml&gt;,
 * the Nth chapter element being chapter N.
 */
public class BookMLReader {
    private String bookPath;

    /**
     * bookPath is the book's asset path, e.g. bml/part1.bml.
     */
    public void init(String bookPath) {
        this.bookPath = bookPath;
    }

    /**
     * Breaks the title, header and paragraphs of the chapter (from 1) into lines that fit the width
     * at their font sizes, and fills pages so that the lines, each followed by the line spacing,
     * fit the height below the page heading. With useCustomFontForSpecialCharacters the text is
     * turned into TSC first. contentPath is where a book's images would be; this content has none.
     */
    public ChapterVO loadChapter(int chapter, AssetManager assets, Paint paint, float width, float height,
                                 float titleFontSize, float headerFontSize, float fontSize,
                                 float pageHeadingFontSize, float lineSpacing, String contentPath,
                                 boolean useCustomFontForSpecialCharacters) throws Exception {
        Element chapterElement;
        InputStream in = assets.open(bookPath);
        try {
            chapterElement = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("chapter").item(chapter - 1);
        } finally {
            in.close();
        }

        ChapterVO chapterVO = new ChapterVO();
        PageVO page = new PageVO();
        float top = pageHeadingFontSize + lineSpacing;
        float y = top;
        NodeList parts = chapterElement.getChildNodes();
        for (int i = 0; i < parts.getLength(); i++) {
            Node part = parts.item(i);
            if (part.getNodeType() != Node.ELEMENT_NODE)
                continue;

            CommandVO.COMMAND_TYPE type = CommandVO.COMMAND_TYPE.PARAGRAPH;
            float size = fontSize;
            if (part.getNodeName().equals("title")) {
                type = CommandVO.COMMAND_TYPE.TITLE;
                size = titleFontSize;
            } else if (part.getNodeName().equals("header")) {
                type = CommandVO.COMMAND_TYPE.HEADER;
                size = headerFontSize;
            }

            String text = part.getTextContent();
            if (useCustomFontForSpecialCharacters)
                text = UnicodeUtil.unicode2tsc(text);
            paint.setTextSize(size);
            for (String line : breakLines(text, paint, width)) {
                // A line that does not fit starts a new page, unless the page is still empty
                if (y + size + lineSpacing > height && !page.getCommands().isEmpty()) {
                    chapterVO.getPages().add(page);
                    page = new PageVO();
                    y = top;
                }
                page.getCommands().add(new CommandVO(type, line));
                y += size + lineSpacing;
            }
        }
        chapterVO.getPages().add(page);
        return chapterVO;
    }

    /**
     * Breaks the text into lines no wider than the width at the paint's text size: at spaces, and
     * inside a word only where the word alone is wider. A line broken at a space keeps the space at
     * its end, so the lines joined give the text again.
     */
    static List<String> breakLines(String text, Paint paint, float width) {
        List<String> lines = new ArrayList<>();
        String line = null;
        for (String word : text.trim().split("\\s+")) {
            if (line != null && paint.measureText(line + " " + word) <= width) {
                line += " " + word;
                continue;
            }
            if (line != null)
                lines.add(line + " ");
            line = word;
            while (paint.measureText(line) > width) {
                int end = 1;
                while (paint.measureText(line, 0, end + 1) <= width) {
                    end++;
                }
                lines.add(line.substring(0, end));
                line = line.substring(end);
            }
        }
        lines.add(line);
        return lines;
    }
}
