// Makes the plain placeholder art for image buttons: one solid rounded shape with a short word on it,
// so a button without text says what it does. Run: java build/ButtonArt.java <out.png> <Word> <#RRGGBB> [size]
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

public class ButtonArt {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int size = args.length > 3 ? Integer.parseInt(args[3]) : 72;
        Color fill = Color.decode(args[2]);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(fill);
        g.fillRoundRect(1, 1, size - 2, size - 2, size / 4, size / 4);
        // Dark text on light shapes, white on dark ones.
        double luma = 0.299 * fill.getRed() + 0.587 * fill.getGreen() + 0.114 * fill.getBlue();
        g.setColor(luma > 140 ? Color.BLACK : Color.WHITE);
        String word = args[1];
        int fontSize = size / 3;
        Font font;
        FontMetrics metrics;
        do {
            font = new Font(Font.SANS_SERIF, Font.BOLD, fontSize--);
            metrics = g.getFontMetrics(font);
        } while (metrics.stringWidth(word) > size - 6 && fontSize > 6);
        g.setFont(font);
        g.drawString(word, (size - metrics.stringWidth(word)) / 2,
                (size - metrics.getHeight()) / 2 + metrics.getAscent());
        g.dispose();
        ImageIO.write(image, "png", new File(args[0]));
    }
}
