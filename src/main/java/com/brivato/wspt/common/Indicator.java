package com.brivato.wspt.common;

/**
 * One indicator read by IndicatorReader. toString gives the "name:, lang:, content:" form that a
 * channelRequest line's [indicator=...] part is parsed from.
 */
public class Indicator {
    private String name;
    private String lang;
    private String content = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "name:" + name + ", lang:" + lang + ", content:" + content;
    }
}
