/*
 * Holds one article record from the allarticles node. The Firebase list adapters in NewsActivity
 * and NewsDetailActivity create it and read it only through its getters. nid is a boxed Long;
 * NewsDetailActivity matches records by it and steps between articles by adding or subtracting
 * one.
 */
package com.dormefen.apps;

public class NewsClass {

    String newsdate;
    String description;
    Long nid;
    String image;
    String imglink;
    String link;
    String papername;
    String shortdescription;
    String title;

    /**
     * The no-argument constructor lets Firebase build instances before it sets the fields.
     */
    public NewsClass() {
    }

    public NewsClass(String newsdate, String description, Long nid, String image, String imglink, String link, String papername, String shortdescription, String title) {
        this.newsdate = newsdate;
        this.description = description;
        this.nid = nid;
        this.image = image;
        this.imglink = imglink;
        this.link = link;
        this.papername = papername;
        this.shortdescription = shortdescription;
        this.title = title;
    }

    public String getNewsdate() {
        return newsdate;
    }

    public String getDescription() {
        return description;
    }

    public Long getNid() {
        return nid;
    }

    public String getImage() {
        return image;
    }

    public String getImglink() {
        return imglink;
    }

    public String getLink() {
        return link;
    }

    public String getPapername() {
        return papername;
    }


    public String getShortdescription() {
        return shortdescription;
    }

    public String getTitle() {
        return title;
    }

}
