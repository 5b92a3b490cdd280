/*
 * Public holder for one post's tid, subject, author, replies and dateline, all kept as strings
 * exactly as passed, with no parsing or checks.
 */
package com.belvinix.info;

public class PostInfo {
    public String tid;
    public String subject;
    public String author;
    public String replies;
    public String dateline;

    public PostInfo(String tid, String subject, String author, String replies,
                    String dateline) {
        super();
        this.tid = tid;
        this.subject = subject;
        this.author = author;
        this.replies = replies;
        this.dateline = dateline;
    }


}
