/*
 * A plain data holder for one article list entry, with one accessor pair for each field. It
 * carries the article's display data, favor info, list offset and position, and an expose flag.
 */
package com.selrazo.eceasy.model;

public class ArticleListItemModel {
    private String article_author;
    private int article_id;
    private String article_image;
    private String article_title;
    /**
     * A client-side flag that defaults to false; it is changed only through setExpose.
     */
    private boolean expose;//是否已曝光
    private String favors_name;
    private int favors_num;
    /**
     * offset and position are separate ints with no link enforced between them.
     */
    private int offset;
    private int position;
    /**
     * publish_time and video_time are stored as int; nothing here formats them or checks their
     * range.
     */
    private int publish_time;
    /**
     * type is a raw int; this class does not define its values.
     */
    private int type;
    private int video_time;

    public String getArticle_author() {
        return article_author;
    }

    public int getArticle_id() {
        return article_id;
    }

    public String getArticle_image() {
        return article_image;
    }

    public String getArticle_title() {
        return article_title;
    }

    public String getFavors_name() {
        return favors_name;
    }

    public int getFavors_num() {
        return favors_num;
    }

    public int getOffset() {
        return offset;
    }

    public int getPosition() {
        return position;
    }

    public int getPublish_time() {
        return publish_time;
    }

    public int getType() {
        return type;
    }

    public int getVideo_time() {
        return video_time;
    }

    public boolean isExpose() {
        return expose;
    }

    public void setArticle_author(String article_author) {
        this.article_author = article_author;
    }

    public void setArticle_id(int article_id) {
        this.article_id = article_id;
    }

    public void setArticle_image(String article_image) {
        this.article_image = article_image;
    }

    public void setArticle_title(String article_title) {
        this.article_title = article_title;
    }

    public void setExpose(boolean expose) {
        this.expose = expose;
    }

    public void setFavors_name(String favors_name) {
        this.favors_name = favors_name;
    }

    public void setFavors_num(int favors_num) {
        this.favors_num = favors_num;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPublish_time(int publish_time) {
        this.publish_time = publish_time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideo_time(int video_time) {
        this.video_time = video_time;
    }
}
