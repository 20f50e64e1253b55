package lorrelin.proto.com.view;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Pads each line with spaces so it comes close to the target width, measured with the TextView's
 * own paint.
 */
public class TextJustification {
    public static void justify(TextView textview, float targetWidth) {
        String text = textview.getText().toString();
        String justifiedText = "";
        TextPaint textPaint = textview.getPaint();
        ArrayList<String> arrList = new ArrayList<String>();
        ArrayList<String> justifiedList = paraBreak(text);

        for (int i = 0; i < justifiedList.size(); i++) {
            // Justify each line and remove leading white space.
            // Also append newline char after each line.

            arrList = lineBreak(justifiedList.get(i).trim(), textPaint, targetWidth);
            // Lines built by lineBreak start with a space, so leading whitespace is stripped.
            // Every paragraph ends in a newline.
            justifiedText += TextUtils.join(" ", arrList).replaceFirst("\\s*", "")
                    .replaceFirst("\\s*", "") +"\n";
        }

        textview.setText(justifiedText);
    }

    public static ArrayList<String> paraBreak (String text) {
        // Break into paragraphs by '\n' symbols

        ArrayList<String> arrList = new ArrayList<String>();

        // Runs of newlines collapse, so blank lines between paragraphs are dropped.
        String[] split = text.split("\\n+");

        for (String s : split) {
            arrList.add(s);
        }
        return arrList;
    }

    private static ArrayList<String> lineBreak(String text, Paint textPaint, float targetWidth) {

        String[] words = text.split("\\s");
        ArrayList<String> arrList = new ArrayList<String>();
        String line = "";

        for (String word : words) {
            // Loop for each word in paragraph

            if (textPaint.measureText(line + " " + word)<=targetWidth)
                // If the next word can be fit on the same line
                line += " " + word;
            else {
                // Spare width counted in whole spaces and truncated: a target of 300 with 270 used
                // and 6 per space gives 5.
                arrList.add(justifyLine(line, (int) ((
                        (targetWidth - textPaint.measureText(line))
                                /(textPaint.measureText(" ")) )) ));
                line = word;
            }
        }
        // Add remaining line
        arrList.add(line);
        return arrList;
    }

    private static String justifyLine(String line, int spacesNeeded) {

        String[] words = line.split("\\s");
        // A single word has no gaps to fill
        if (words.length <= 1) {
            return line;
        }
        // Each full round below widens every gap by one. With 2 gaps and 5 needed, the gaps become
        // 3 spaces with 1 left over.
        String spaces = " ";

        // Generate spaces
        while (spacesNeeded>=words.length-1) {
            spaces = spaces + " ";
            spacesNeeded -= (words.length-1);
        }
        String newLine = "";

        int i = 0;
        // The leftover adds one space after each of the first words. Every word, including the
        // last, is followed by a gap.
        for (String word : words) {
            // Build the justified line

            if (i++<spacesNeeded)
                newLine = newLine + word + " " + spaces;        // Fill in the gaps of this line with corrected number of spaces
            else
                newLine = newLine + word + spaces;
        }
        return newLine;
    }
}
