/* Stand-in for the pen runtime's graphics: drawing images into an image records their names side by side. */
package com.belravan.display;

public class Graphics
{
    private Image target;

    private Graphics(Image target)
    {
        this.target = target;
    }

    public static Graphics getGraphics(Image image)
    {
        return new Graphics(image);
    }

    public void drawImage(Image image, int x, int y)
    {
        this.target.name = (this.target.name.length() == 0) ? image.name : this.target.name + "+" + image.name;
    }
}
