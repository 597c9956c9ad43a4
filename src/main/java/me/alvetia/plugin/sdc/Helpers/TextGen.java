package me.alvetia.plugin.sdc.Helpers;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;

public class TextGen {

    // ================================================================ //
    //                              TextGen                             //
    // ---------------------------------------------------------------- //
    //  TextGen handles the string building for you.                    //
    //                                                                  //
    //  Functions String line():                                        //
    //                                                                  //
    //    line() is used to convert the input string to a adequately-   //
    //    sized string for the printer. Simple tags in the message      //
    //    are used to style the string. Finally, a newline is added.    //
    //                                                                  //
    //    Parameters String string:                                     //
    //                                                                  //
    //      The string to be converted.                                 //
    //                                                                  //
    //    Parameters String delimiter:                                  //
    //                                                                  //
    //      This parameter lets you specify the delimiter for some tags //
    //      such as [B] or [S].                                         //
    //                                                                  //
    //    Parameters Int charsPerLine:                                  //
    //                                                                  //
    //      Number of characters in a line (32 by default).             //
    //                                                                  //
    // ---------------------------------------------------------------- //
    //  Supported Tags:                                                 //
    //                                                                  //
    //  [L] - Left Align [R] - Right Align [C] - Center Align           //
    //  [S] - Space. Pads spaces between paragraphs until next [S]      //
    //  [B] - Break                                                     //
    //  [D?] - If using the [S] or [B] tag a delimiter can use changed  //
    //         for the ? placeholder                                    //
    // ================================================================ //

    public static String line(String string, String delimiter, int charsPerLine) {
        // Check if the delimiter tag has been set
        String delimiterRegex = "\\[D.\\]";
        // Only the first [D?] tag's character is used, but every such tag is removed. "[D-][L]a"
        // sets the delimiter to "-".
        ArrayList<String> delimiterMatches = matches(string, delimiterRegex);
        if (delimiterMatches.size() > 0) {
            String delimiterCode = delimiterMatches.get(0);
            delimiter = delimiterCode.substring(2, 3);
            string = string.replaceAll(delimiterRegex, "");
        }

        // Check how many columns there are
        String colCodeRegex = "\\[[LCR]\\]";
        // Only [L], [C] and [R] start columns; [S] and [B] stay inside a column's text.
        ArrayList<String> colCodeMatches = matches(string, colCodeRegex);
        int colNum = colCodeMatches.size();

        // Calculate column widths
        int colLength = Math.round(charsPerLine / colNum);
        // Integer division, with the last column taking the remainder: 32 characters over 3
        // columns gives 10, 10 and 12.
        int lastColLength = charsPerLine - (colLength * (colNum - 1));

        String[] colContents = string.split(colCodeRegex);

        // When no column has text, e.g. "[L]" or "[L][R]", split drops all empty parts and the
        // whole line is filled with the delimiter.
        if (colContents.length == 0) {
            return fillLength(charsPerLine, delimiter) + "\n";
        }

        // Drops the piece before the first tag, so the string is expected to begin with an
        // alignment tag; the offsets below count from index 0.
        colContents = ArrayUtils.remove(colContents, 0);
        // split also drops trailing empty parts, so a last tag with no text gets an empty column.
        while (colContents.length < colNum) colContents = ArrayUtils.add(colContents, "");

        // Adding the tags back to the strings
        ArrayList<String> cols = new ArrayList<String>();
        int parsedChars = 0;
        for (String colContent : colContents) {
            // parsedChars advances by tag plus content to reach the next tag: in "[L]ab[R]cd" the
            // second tag starts at 5.
            String colWithCode = string.substring(parsedChars, parsedChars + 3) + colContent;
            parsedChars += colWithCode.length();
            cols.add(colWithCode);
        }

        // Generating the text for each column and concatenating it
        String result = "";
        for (int i = 0; i < colNum; i++) {
            int length = (i == colNum - 1) ? lastColLength : colLength;
            // Wrapping onto further lines is allowed only when the line has a single column.
            result += genText(cols.get(i), length, (cols.size() == 1), delimiter);
        }
        result += "\n";

        return result;
    }

    public static String line(String string, String delimiter) {
        return line(string, delimiter, 32);
    }

    public static String line(String string) {
        return line(string, " ");
    }

    public static String genText(String string, int charsPerLine, Boolean multipleLinesAllowed, String delimiter) {
        // The first three characters must be an alignment tag.
        String alignment = string.substring(0, 3);
        string = string.substring(3);
        // Tags are looked up in the full input, alignment code included
        boolean fillSpaces = (alignment + string).contains("[S]");
        boolean spaceOrBreak = (alignment + string).contains("[B]");

        int spacesLeft = charsPerLine - string.length();
        // A tag's three characters are counted in string.length() but removed on output, so they
        // go back to the free space; only one tag of each kind is compensated.
        if (fillSpaces) {
            spacesLeft += 3;
        }
        if (spaceOrBreak) {
            spacesLeft += 3;
        }

        if (spaceOrBreak) {
            if (spacesLeft >= 1) {
                // One position is kept for the space that replaces [B]: width 10, "ab[B]" gives
                // "ab " plus 7 delimiters.
                String fillString = new String(new char[spacesLeft - 1]).replace("\0", delimiter);
                string = string.replace("[B]", " ");
                string = string + fillString;
                return string;
            } else if (!multipleLinesAllowed) {
                return string.replace("[B]", " ");
            } else {
                // Too long for one line: each [B] segment goes on its own left-aligned line.
                String[] segments = string.split("\\[B\\]");
                String result = "";
                for (String segment : segments) {
                    result += genText("[L]" + segment, charsPerLine, true, delimiter) + "\n";
                }
                return result;
            }
        } else if (fillSpaces) {
            if (spacesLeft >= 1) {
                // Width 10, "ab[S]cd" leaves 6, giving "ab", six delimiters, then "cd".
                return (string.replace("[S]", fillLength(spacesLeft, delimiter)));
            } else if (!multipleLinesAllowed) {
                return (string.replace("[S]", ""));
            } else {
                // Too long for one line: segments alternate left and right alignment, one per
                // line.
                String[] segments = string.split("\\[S\\]");
                String result = "";
                for (int i = 0; i < segments.length; i++) {
                    if (i % 2 == 0) {
                        result += genText("[L]" + segments[i], charsPerLine, true, delimiter);
                    } else {
                        result += genText("[R]" + segments[i], charsPerLine, true, delimiter);
                    }
                    if (i < segments.length - 1) {
                        result += "\n";
                    }
                }
                return result;
            }
        } else if (spacesLeft < 0 && multipleLinesAllowed) {
            // Wrapping the text by the charsPerLine
            String result = "";
            String curLine = "";
            String lineWords[] = string.split(" ");

            ArrayList<String> lineWordsOfProperLength = new ArrayList<String>();
            for (String lineWord : lineWords) {
                if (lineWord.length() <= charsPerLine) {
                    lineWordsOfProperLength.add(lineWord);
                } else {
                    // The \G lookbehind cuts over-long words into chunks of charsPerLine: width 4
                    // turns "abcdefghij" into "abcd", "efgh", "ij".
                    String wordParts[] = lineWord.split("(?<=\\G.{" + charsPerLine + "})");
                    for (String wordPart : wordParts) {
                        lineWordsOfProperLength.add(wordPart);
                    }
                }
            }

            for (int i = 0; i < lineWordsOfProperLength.size(); i++) {
                String lineWord = lineWordsOfProperLength.get(i);
                // The joining space is not counted, and a line is flushed once it would reach the
                // width; each flushed line is padded by the recursive call.
                if ((curLine.length() + lineWord.length()) >= charsPerLine) {
                    result += genText(alignment + curLine, charsPerLine, true, delimiter) + "\n";
                    curLine = lineWord;
                } else {
                    curLine += (curLine.length() > 0) ? " " : "";
                    curLine += lineWord;
                }
                // The last word's line is emitted here, since the loop has no later flush.
                if (i == lineWordsOfProperLength.size() - 1) {
                    result += genText(alignment + curLine, charsPerLine, true, delimiter) + "\n";
                }
            }

            return result;
        } else {
            String spaces = "";
            String halfSpaces ="";
            String leftSpaces = "";
            String rightSpaces = "";

            // With no free space the text stays unpadded; when wrapping is not allowed it is
            // returned longer than the width.
            if (spacesLeft > 0) {
                spaces = fillLength(spacesLeft, delimiter);
                halfSpaces = fillLength((int) Math.floor(spacesLeft / 2), delimiter);
            }

            if (alignment.equals("[R]")) {
                leftSpaces = spaces;
            } else if (alignment.equals("[C]")) {
                leftSpaces = halfSpaces;
            }

            if (alignment.equals("[L]")) {
                rightSpaces = spaces;
            } else if (alignment.equals("[C]")) {
                rightSpaces = halfSpaces;
                // Center gives the odd extra position to the right, as a plain space rather than
                // the delimiter: 5 free gives 2 left and 3 right.
                if (spacesLeft % 2 == 1) {
                    rightSpaces = rightSpaces + " ";
                }
            }

            return (leftSpaces + string + rightSpaces);
        }
    }

    public static ArrayList<String> matches(String string, String regex) {
        ArrayList<String> result = new ArrayList<String>();
        Pattern delimiterPattern = Pattern.compile(regex);
        Matcher m = delimiterPattern.matcher(string);
        while (m.find()){
            result.add(m.group());
        }
        return result;
    }

    public static String fillLength(int length, String character) {
        // A fresh char array is all '\0', so each becomes one copy of character: fillLength(3,
        // "-") is "---". A negative length throws.
        return new String(new char[length]).replace("\0", character);
    }
}
