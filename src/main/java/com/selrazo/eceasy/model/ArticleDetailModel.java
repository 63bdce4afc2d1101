/*
 * A plain data holder for one article entry, with one getter and one setter for each field and no
 * logic beyond that.
 */
package com.selrazo.eceasy.model;

public class ArticleDetailModel {
    /**
     * The create, tag and update times are stored as int; the class does not convert or check
     * them.
     */
    private int create_time;
    /**
     * desc and description are independent fields; setting one does not change the other.
     */
    private String desc;
    private String description;
    private int id;
    private String image;
    private String name;    //名称
    private int num;
    /**
     * parent_id is numeric, while parent_path is kept as a String.
     */
    private int parent_id;   //上级ID
    private String parent_path;   //父节id路径
    private int sort;        //排序
    /**
     * The tag ids are kept as a single String; the class does not split or parse it.
     */
    private String tag_ids;      //标签ID
    private int tag_time;        //标签更新时间
    private int update_time;

    public int getCreate_time() {
        return create_time;
    }

    public String getDesc() {
        return desc;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public int getParent_id() {
        return parent_id;
    }

    public String getParent_path() {
        return parent_path;
    }

    public int getSort() {
        return sort;
    }

    public String getTag_ids() {
        return tag_ids;
    }

    public int getTag_time() {
        return tag_time;
    }

    public int getUpdate_time() {
        return update_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public void setParent_path(String parent_path) {
        this.parent_path = parent_path;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTag_ids(String tag_ids) {
        this.tag_ids = tag_ids;
    }

    public void setTag_time(int tag_time) {
        this.tag_time = tag_time;
    }

    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }
}
