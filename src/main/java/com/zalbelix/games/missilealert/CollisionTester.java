/*
 * Tests whether a rectangle overlaps a circle, and whether a point lies in a rectangle. Every
 * circle overload funnels into the seven-float version, which copies its arguments into two static
 * scratch shapes and passes them to libGDX Intersector.overlaps. Because the scratch shapes are
 * shared static state, each call overwrites the values left by the previous one.
 */
package com.zalbelix.games.missilealert;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;

public class CollisionTester {
    /**
     * Reused on every call, so a collision test allocates nothing.
     */
    private static Circle tmpCircle = new Circle(0,0,0); // used in rectCollideCircle method
    private static Rectangle tmpRect = new Rectangle(); // used in rectCollideCircle method


    public static boolean rectCollideCircle(Rectangle r, float x, float y, float rad)
    {
        return rectCollideCircle(r.x, r.y, r.width, r.height, x, y, rad);
    }

    public static boolean rectCollideCircle(Rectangle rect, Circle circle)
    {
        return rectCollideCircle(rect.x, rect.y, rect.width, rect.height, circle.x, circle.y, circle.radius);
    }

    public static boolean rectCollideCircle(float rectX, float rectY, float rectWidth, float rectHeight, float circleX, float circleY, float circleRadius)
    {
        // Not exactly optimal??
        tmpRect.set(rectX, rectY, rectWidth, rectHeight);
        tmpCircle.set(circleX, circleY, circleRadius);

        return Intersector.overlaps(tmpCircle, tmpRect);
    }

    public static boolean pointInRectangle(Rectangle r, float x, float y)
    {
        // Edges count as inside. For a rectangle at (0,0) sized 2x1, the point (2,1) returns true.
        return r.x <= x &&  r.x + r.width >= x && r.y <= y && r.y + r.height >= y;
    }

}
