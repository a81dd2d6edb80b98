package com.sylanix.apps.reader.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A chapter laid out into pages for one screen and font size.
 */
public class ChapterVO {
    private List<PageVO> pages = new ArrayList<>();

    public List<PageVO> getPages() {
        return pages;
    }
}
