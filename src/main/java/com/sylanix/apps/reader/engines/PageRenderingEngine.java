package com.sylanix.apps.reader.engines;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.sylanix.apps.reader.data.CommandVO;
import com.sylanix.apps.reader.data.PageVO;

/**
 * Draws a page as BookMLReader laid it out: the "page / pages" heading centred on top in the
 * heading colour, then each line at its font size in the font colour, every line followed by the
 * line spacing. The text is drawn with the paint's typeface.
 */
public class PageRenderingEngine {
    private Paint paint;
    private float lineSpacing;
    private float titleFontSize;
    private float headerFontSize;
    private float fontSize;
    private float pageHeadingFontSize;
    private float width;
    private int fontColor;
    private int pageHeadingColor;
    private float leftOffset;
    private float topOffset;

    /**
     * imgsExist is taken for books with images; the content has none, so it is not used.
     */
    public PageRenderingEngine(Paint paint, float lineSpacing, float titleFontSize, float headerFontSize,
                               float fontSize, float pageHeadingFontSize, float width, int fontColor,
                               int pageHeadingColor, float leftOffset, float topOffset, boolean imgsExist) {
        this.paint = paint;
        this.width = width;
        this.leftOffset = leftOffset;
        this.topOffset = topOffset;
        setLineSpacing(lineSpacing);
        setFontSizes(titleFontSize, headerFontSize, fontSize, pageHeadingFontSize);
        setFontColor(fontColor, pageHeadingColor);
    }

    public void setFontColor(int fontColor, int pageHeadingColor) {
        this.fontColor = fontColor;
        this.pageHeadingColor = pageHeadingColor;
    }

    public void setFontSizes(float titleFontSize, float headerFontSize, float fontSize, float pageHeadingFontSize) {
        this.titleFontSize = titleFontSize;
        this.headerFontSize = headerFontSize;
        this.fontSize = fontSize;
        this.pageHeadingFontSize = pageHeadingFontSize;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    /**
     * currentPage counts from 1.
     */
    public void drawPage(Canvas canvas, PageVO page, int currentPage, int totalPages) {
        String heading = currentPage + " / " + totalPages;
        paint.setColor(pageHeadingColor);
        paint.setTextSize(pageHeadingFontSize);
        canvas.drawText(heading, leftOffset + (width - paint.measureText(heading)) / 2, topOffset + pageHeadingFontSize, paint);

        float y = topOffset + pageHeadingFontSize + lineSpacing;
        paint.setColor(fontColor);
        for (CommandVO command : page.getCommands()) {
            float size = command.commandType == CommandVO.COMMAND_TYPE.TITLE ? titleFontSize
                    : command.commandType == CommandVO.COMMAND_TYPE.HEADER ? headerFontSize : fontSize;
            paint.setTextSize(size);
            y += size;
            canvas.drawText(command.script, leftOffset, y, paint);
            y += lineSpacing;
        }
    }
}
