// Makes the plain placeholder art for image buttons: one solid rounded shape with a short word on it,
// so a button without text says what it does. Run: java build/ButtonArt.java <out.png> <Word> <#RRGGBB> [width [height]]
// (64 x 32 px by default; drawable/ is mdpi, so that is 64 x 32 dp).
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

public class ButtonArt {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int width = args.length > 3 ? Integer.parseInt(args[3]) : 64;
        int height = args.length > 4 ? Integer.parseInt(args[4]) : 32;
        Color fill = Color.decode(args[2]);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(fill);
        g.fillRoundRect(1, 1, width - 2, height - 2, height / 2, height / 2);
        // Dark text on light shapes, white on dark ones.
        double luma = 0.299 * fill.getRed() + 0.587 * fill.getGreen() + 0.114 * fill.getBlue();
        g.setColor(luma > 140 ? Color.BLACK : Color.WHITE);
        String word = args[1];
        int fontSize = height / 2;
        Font font;
        FontMetrics metrics;
        do {
            font = new Font(Font.SANS_SERIF, Font.BOLD, fontSize--);
            metrics = g.getFontMetrics(font);
        } while (metrics.stringWidth(word) > width - 6 && fontSize > 6);
        g.setFont(font);
        g.drawString(word, (width - metrics.stringWidth(word)) / 2,
                (height - metrics.getHeight()) / 2 + metrics.getAscent());
        g.dispose();
        ImageIO.write(image, "png", new File(args[0]));
    }
}
