/*
 * Draws a busy indicator of ten circles orbiting the object's position, each fading and growing as
 * it goes round. The circles are built on the first visible draw. step() advances each one by a
 * fixed angle per call, regardless of v, and setPosition() moves their common centre.
 */
package com.obnevo.puzzlebook;

import com.angle.AngleSurfaceView;
import com.angle.AngleVector;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class WaitAnimation extends ScreenObject
{
    private int[] _circle = new int[]
    { 150, 343, 29, -29 };
    
    /**
     * One orbiting dot: its offset starts at (radius/2, radius/2), about 0.71 radius from the
     * origin, and turns with angle.
     */
    class Circle
    {
        float radius;
        float x;
        float y;
        float angle;
        AngleVector offset;
        float originX, originY;
        float angleStep = (float)(Math.PI / 60.0);
        float fastFactor = 1.0f;
        float slowFactor = -1.0f;
        float alpha;
        public Circle(float x, float y, float radius)
        {
            super();
            alpha = 1;
            angle = 0;
            offset = new AngleVector();
            this.radius = radius;
            this.x = x;
            this.y = y;
            originX = x;
            originY = y;
            offset.set(radius/2,radius / 2);
        }
        public void update()
        {
                // angle is converted to degrees; the base step is 3 degrees (pi/60), scaled from
                // 0.8 to 1.4 by quadrant.
                float angDeg = (float) (angle * 57.29577951308232 % 360.0);
                float aStep = 1.0f;
                // the circle speeds up as it goes round
                if (angDeg < 90)
                {
                    aStep = 0.8f;
                }
            else
                if (angDeg < 180)
                {
                    aStep = 1.0f;
                }
            else
                if (angDeg < 270)
                {
                    aStep = 1.2f;
                }
            else
                if (angDeg < 360 )
                {
                    aStep = 1.4f;
                }
                
                // Alpha climbs from 0 to almost 1 over a lap and drops back to 0 at the wrap, for
                // example 0.5 at 180 degrees.
                alpha = angDeg/360;
                rotate(angleStep * aStep);
                
        }
        public void rotate(float a)
        {
            angle += a;
            offset.rotate(a);
            x    = originX + offset.mX;
            y    = originY + offset.mY;
        }
    }
    ArrayList<Circle> mCircles;
    public WaitAnimation(float x, float y)
    {
        mCircles = new ArrayList<WaitAnimation.Circle>();
        this.x = x;
        this.y = y;
        setVisible(false);
    }

    protected int _paint[] = new int[]
    { 688, 23, 16, -16 };


    @Override
    public void draw(GL10 gl)
    {
        doDraw = false;
        if (!isVisible())
            return;
        if (mCircles.size() == 0)
        {
            for (int i = 0; i < 10; i++)
                mCircles.add(new Circle(x, y, 100 * AngleSurfaceView.rScaleX));
            // The circles are spread 36 degrees apart, so their alphas and sizes are staggered
            // around the ring.
            float startAngle = 0;
            float aStep = 2.0f * (float) Math.PI / mCircles.size();
            for (Circle c : mCircles)
            {
                c.rotate(startAngle);
                startAngle += aStep;
            }
        }

        G.bindTexture(Game.mGameTexture, gl,GL10.GL_LINEAR);

        for(Circle c : mCircles)
        {
            gl.glColor4f(0.88f,0.5f,0.25f,c.alpha);
            // Scale maps alpha 0 to 1 onto 0.6 to 1.1 of the 29-unit size times rScaleX.
            float scale = c.alpha;
            scale +=1.2f;
            scale/=2;
            G.draw(gl, _circle, c.x, c.y, _circle[2]*AngleSurfaceView.rScaleX*scale, -_circle[3]*AngleSurfaceView.rScaleX*scale);
        }
        super.draw(gl);
    }

    @Override
    public void setPosition(float x2, float y2)
    {
        super.setPosition(x2, y2);
        // Only the origins move; each circle's x and y follow on its next rotate.
        for(Circle c : mCircles)
        {
            c.originX = x2;
            c.originY = y2;
        }
    }

    @Override
    public void step(float v)
    {
        if (isVisible())
        {
            doDraw = true;
            for(Circle c: mCircles)
            {
                c.update();
            }
        }
        super.step(v);
    }
}
