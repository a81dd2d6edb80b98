package com.sylanix.apps.reader.data;

/**
 * One laid out line of a page: what kind of text it is, which decides its font size, and the text.
 */
public class CommandVO {
    public enum COMMAND_TYPE {
        TITLE, HEADER, PARAGRAPH
    }

    public COMMAND_TYPE commandType;
    public String script;

    public CommandVO(COMMAND_TYPE commandType, String script) {
        this.commandType = commandType;
        this.script = script;
    }
}
