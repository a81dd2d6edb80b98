package com.sylanix.apps.reader.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a chapter: its lines, top to bottom.
 */
public class PageVO {
    private List<CommandVO> commands = new ArrayList<>();

    public List<CommandVO> getCommands() {
        return commands;
    }
}
