package com.cyneza.geo.views;

/**
 * Colour, blur radius, vertical offset and sides of a ShadowDrawable. The sides are bit flags:
 * left 0x1, top 0x10, right 0x100, bottom 0x1000.
 */
public class ShadowProperty {
    int shadowColor;
    int shadowDy;
    int shadowRadius;
    /**
     * OR of the side flags; 0 casts no inset on any side.
     */
    int shadowSide;

    /**
     * Setters return this, so a property is built in one chain.
     */
    public ShadowProperty setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    public ShadowProperty setShadowDy(int shadowDy) {
        this.shadowDy = shadowDy;
        return this;
    }

    public ShadowProperty setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        return this;
    }

    public ShadowProperty setShadowSide(int shadowSide) {
        this.shadowSide = shadowSide;
        return this;
    }
}
