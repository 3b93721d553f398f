/*
 * Serializable base holding a name, an image id and a rating, with a copy constructor and plain
 * accessors.
 */
package com.calrovik.app.element;

import java.io.Serializable;

/**
 * @brief Serializable base class for elements with a name, an image id and a rating.
 */
public abstract class Element implements Serializable {

    private static final long serialVersionUID = 3893581871053564857L;

    private String elementName;
    private int imageId;
    private int rating;

    /**
     * The name starts null. rating is not set here and keeps Java's default of 0.
     */
    public Element() {
        this.elementName = null;
        this.imageId = 0;
    }

    /**
     * Copies all three fields, with the copy sharing the same name String reference; a null
     * argument throws.
     */
    public Element(Element element) {
        this.elementName = element.elementName;
        this.imageId = element.imageId;
        this.rating = element.rating;
    }

    public String getElementName() {
        return this.elementName;
    }

    public int getImageId() {
        return this.imageId;
    }

    public int getRating() {
        return this.rating;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
