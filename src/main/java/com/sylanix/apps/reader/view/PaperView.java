/*
 * Keeps the engine, page and page numbers that a caller sets, and on each draw hands them to the
 * engine, so the page appears under its "current / total" heading. The setters only store values
 * and do not redraw the view themselves, and nothing is drawn until both an engine and a page are
 * set.
 */
package com.sylanix.apps.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.sylanix.apps.reader.data.PageVO;
import com.sylanix.apps.reader.engines.PageRenderingEngine;

/**
 * One page of the reader, drawn by the rendering engine with its "page / pages" heading.
 */
public class PaperView extends View {
    private PageRenderingEngine renderingEngine;
    private int totalPages;
    private int currentPage;
    private PageVO pageVO;

    public PaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderingEngine(PageRenderingEngine renderingEngine) {
        this.renderingEngine = renderingEngine;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    /**
     * The page number as shown, counting from 1.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setPageVO(PageVO pageVO) {
        this.pageVO = pageVO;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both are null until their setters run, so a draw before then leaves the view blank
        // instead of failing.
        if (renderingEngine != null && pageVO != null) {
            renderingEngine.drawPage(canvas, pageVO, currentPage, totalPages);
        }
    }
}
