/*
 * Holds one ARGB color in three forms at once: 0–255 integer channels, 0–1 float channels and a
 * packed Android color int. Constructors accept a "#..." string, an "r,g,b[,a]" string whose parts
 * may be "lo-hi" random ranges, integer or float channels, or a packed long; each fills the
 * channel fields and then packs color. setA and setColor rewrite channels and repack, while the
 * other helpers derive alpha-replaced, scaled or contrasting colors without changing the object.
 */
package com.obnevo.puzzlebook.model;

import android.graphics.Color;

import java.util.Random;

public class ElementColor
{
    public int a=255, r, g, b;

    public float fa=1f,
            fr,
            fg,
            fb;
    /**
     * Packed value returned by getColor(); it defaults to opaque black.
     */
    int color=0xff000000;
    /**
     * Cached result of getContrast, filled on its first call.
     */
    ElementColor contrast;
    /**
     * Shared static instances, so calling setA on one of them changes it for every user.
     */
    public static ElementColor COLOR_WHITE= new ElementColor(252, 253, 255); //0xfcfdff;
    public static ElementColor COLOR_LIGHT_GREY=new ElementColor(200, 200, 202); //0xc8c8ca;
    public static ElementColor COLOR_GREY=new ElementColor(125, 128, 129); //0x7d8081;
    public static ElementColor COLOR_BLACK=new ElementColor(0, 0, 0); //0;
    public static ElementColor COLOR_DARK_GRAY=new ElementColor(50, 50, 50);
    public static ElementColor COLOR_KEYBOARD_SELECTED=new ElementColor(0, 191, 148); //0x00BF94;

    /**
     * Built from signed packed ARGB longs, so bits 24–31 of each value supply alpha.
     */
    public static ElementColor light_light_blue=new ElementColor(-6497546L);
    public static ElementColor light_blue=new ElementColor(-13330213L);
    public static ElementColor dark_blue=new ElementColor(-14057287L);
    public static ElementColor dark_deep_blue=new ElementColor(-13877680L);
    public static ElementColor light_gray_green=new ElementColor(-15024996L);
    public static ElementColor dark_gray_green=new ElementColor(-15294331L);
    public static ElementColor light_green=new ElementColor(-13710223L);
    public static ElementColor dark_green=new ElementColor(-14176672L);
    public static ElementColor light_yellow=new ElementColor(-932849L);
    public static ElementColor dark_yellow=new ElementColor(-812014L);
    public static ElementColor light_orange=new ElementColor(-1671646L);
    public static ElementColor dark_orange=new ElementColor(-2927616L);
    public static ElementColor light_red=new ElementColor(-1618884L);
    public static ElementColor dark_red=new ElementColor(-4179669L);
    public static ElementColor light_magenta=new ElementColor(-6596170L);
    public static ElementColor dark_magenta=new ElementColor(-7453523L);
    public static ElementColor dark_deep_magenta=new ElementColor(-10148224L);
    public static ElementColor light_gray=new ElementColor(-4340793L);
    public static ElementColor dark_gray=new ElementColor(-6969946L);
    public static ElementColor dark_deep_gray=new ElementColor(-8418163L);



    private static Random rnd=new Random();

    /**
     * Unpacks bits 24–31, 16–23, 8–15 and 0–7 into a, r, g and b; any higher bits of the long are
     * ignored.
     */
    private void colorFromLong(long col)
    {
        a=(int) (col>>24 & 0xff);
        r=(int) (col>>16 & 0xff);
        g=(int) (col>>8 & 0xff);
        b=(int) (col & 0xff);
    }

    /**
     * Returns a value in [min, max) for bounds given in either order; 10 and 20 give 10 to 19.
     * Equal bounds make nextInt(0) throw IllegalArgumentException.
     */
    public static int random(int from, int to)
    {
        int f=Math.min(from, to);
        int t=Math.max(from, to);
        t-=f;
        return rnd.nextInt(t)+f;
    }

    /**
     * A null string returns early with the defaults: r, g and b at 0, a at 255 and color opaque
     * black.
     */
    public ElementColor(final String rgb)
    {
        if(rgb==null)
            return;
        // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
        // IllegalArgumentException on others.
        if(rgb.startsWith("#"))
        {
            colorFromLong(Color.parseColor(rgb));
        }
        else
        {
            String[] parts=rgb.split(",");
            // Fewer than three parts leaves the channels at 0 and alpha at 255, giving opaque
            // black.
            if(parts.length>=3)
            {
                // A range part picks a random value through random; "100-150,0,0" gives r between
                // 100 and 149.
                if (parts[0].contains("-"))
                {
                    String[] rs = parts[0].split("-");
                    r = random(Integer.parseInt(rs[0]), Integer.parseInt(rs[1]));
                } else
                    r = Integer.parseInt(parts[0]);
                if (parts[1].contains("-"))
                {
                    String[] rs = parts[1].split("-");
                    g = random(Integer.parseInt(rs[0]), Integer.parseInt(rs[1]));
                } else
                    g = Integer.parseInt(parts[1]);
                if (parts[2].contains("-"))
                {
                    String[] rs = parts[2].split("-");
                    b = random(Integer.parseInt(rs[0]), Integer.parseInt(rs[1]));
                } else
                    b = Integer.parseInt(parts[2]);
                // Alpha is read only when there are exactly four parts; with five or more, a stays
                // 255.
                if (parts.length == 4)
                {
                    if (parts[3].contains("-"))
                    {
                        String[] rs = parts[3].split("-");
                        a = random(Integer.parseInt(rs[0]), Integer.parseInt(rs[1]));
                    } else
                        a = Integer.parseInt(parts[3]);
                }
            }
        }
        // The float and packed forms are computed only after every channel is known, so all string
        // paths keep them consistent.
        fr=(float)(r)/255.0f;
        fg=(float)(g)/255.0f;
        fb=(float)(b)/255.0f;
        fa=(float)(a)/255.0f;
        color = Color.argb(a, r, g, b);
    }

    /**
     * Takes alpha as a 0–1 fraction; 0.5 gives (int)127.5 = 127.
     */
    public int getColor(float da)
    {
        return Color.argb((int)(255*da), r, g, b);
    }
    public int getColor()
    {
        return color;
    }
    /**
     * Updates the stored alpha and repacks; 0.1 gives a = 25.
     */
    public void setA(float fa)
    {
        this.fa=fa;
        this.a = (int)(fa*255);
        color = Color.argb(a, r, g, b);
    }
    /**
     * Opaque: a keeps its default of 255 and fa stays 1.
     */
    public ElementColor(int r, int g, int b)
    {
        this.r=r;
        this.g=g;
        this.b=b;
        fr=(float)(r)/255.0f;
        fg=(float)(g)/255.0f;
        fb=(float)(b)/255.0f;
        color = Color.argb(255, r, g, b);
    }

    /**
     * Truncates each channel; 0.5 gives 127.
     */
    public ElementColor(float fr, float fg, float fb)
    {
        r=(int)(fr*255);
        g=(int)(fg*255);
        b=(int)(fb*255);
        this.fr=fr;
        this.fg=fg;
        this.fb=fb;
        color = Color.argb(255, r, g, b);
    }

    /**
     * The packed int is taken directly from the low 32 bits of i rather than rebuilt from the
     * channels.
     */
    public ElementColor(long i)
    {
        colorFromLong(i);
        fa=(float)(a)/255.0f;
        fr=(float)(r)/255.0f;
        fg=(float)(g)/255.0f;
        fb=(float)(b)/255.0f;
        color = (int)i;
    }

    /**
     * Repacks the int but leaves fa, fr, fg and fb as they were.
     */
    public void setColor(long i)
    {
        a = (int)((i>>24) & 0xff);
        r = (int)((i>>16) & 0xff);
        g = (int)((i>>8) & 0xff);
        b = (int)(i & 0xff);
        color = Color.argb(a, r, g, b);
    }

    public int getAlphaReplaced(int new_alpha)
    {
        return Color.argb(new_alpha, r, g, b);
    }

    /**
     * Scales RGB and keeps alpha; 0.5 applied to (200,100,50) gives (100,50,25).
     */
    public int getMultiplied(float percent)
    {
        return Color.argb(a, (int)(r*percent), (int)(g*percent), (int)(b*percent));
    }

    /**
     * Uses perceived brightness (0.299R + 0.587G + 0.114B): 128 or more picks black, anything
     * lower picks white. Example (200,200,0): (59800+117400+0)/1000 = 177, so black.
     */
    public ElementColor getContrast()
    {
        if(contrast==null)
            contrast=( r * 299 + g * 587 + b * 114 ) / 1000 >= 128 ? ElementColor.COLOR_BLACK : ElementColor.COLOR_WHITE;
        return contrast;
    }
    /**
     * Compares the integer channels only and ignores the float fields.
     */
    @Override
    public boolean equals(Object another)
    {
        if(another==null)
            return false;
        if(another==this)
            return true;
        if(!(another instanceof ElementColor))
            return false;
         ElementColor other = (ElementColor)another;
        return other.r==this.r && other.g==this.g && other.b==this.b && other.a==this.a;
    }
}
