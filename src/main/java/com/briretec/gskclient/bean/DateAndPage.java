/*
 * Plain bean pairing a last-modify time string with a current page number, plus a toString that
 * prints both values for logging.
 */
package com.briretec.gskclient.bean;

/**
 * 上传流向单条件对象
 *
 */
public class DateAndPage {
    private String lastmodifytime;

    /**
     * A boxed Integer, so it stays null until it is set, and toString then prints curpage=null.
     */
    private Integer curpage;

    public String getLastmodifytime() {
        return lastmodifytime;
    }

    public void setLastmodifytime(String lastmodifytime) {
        this.lastmodifytime = lastmodifytime;
    }

    public Integer getCurpage() {
        return curpage;
    }

    public void setCurpage(Integer curpage) {
        this.curpage = curpage;
    }

    @Override
    public String toString() {
        return "DateAndPage [lastmodifytime=" + lastmodifytime + ", curpage=" + curpage + "]";
    }

}
