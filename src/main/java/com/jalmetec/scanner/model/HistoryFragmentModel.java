package com.jalmetec.scanner.model;

/**
 * One scanned code as stored in the history.
 */
public class HistoryFragmentModel {

    /**
     * null until setContent is called. addHistory then stores NULL.
     */
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
