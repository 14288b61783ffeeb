/*
 * Loads the words of a passage from a module's `data` table and joins them into display text. It
 * can wrap matches of a search phrase in coloured font tags and count them. It also turns a
 * passage string of book name, chapter and verse into a numeric position range, and looks up book
 * records from the JSON lists in Config.books, chosen by the module's flags. Positions are encoded
 * as book × 1000000 + chapter × 1000 + verse, which is how the passage parser and the range query
 * in getPassageContent meet.
 */
package ms.biblical.greek.modules;

import android.database.Cursor;

import java.util.regex.Pattern;

import ms.biblical.greek.Config;
import ms.biblical.greek.MainApplication;
import ms.biblical.greek.R;
import ms.biblical.greek.debug.Debug;
import ms.biblical.greek.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Book {

    public Book(Module module) {
    }

    /**
     * Rows in the inclusive position range are read one per word, in query order. Each word's
     * accented form goes into words. Depending on the module, other forms are joined with single
     * spaces so a phrase can be matched across word boundaries. If getItems returns null, the
     * result has content null and a count of 0.
     */
    public static BookPassageContent getPassageContent(Module module, int positionFrom, int positionTo, String highlightPhrase) {

        BookPassageContent bookPassageContent = new BookPassageContent();
        module.db.addWhere("(`position` >= " + positionFrom);
        module.db.addWhere("`position` <= " + positionTo + ")");
        Cursor cPosition = module.db.getItems("data");

        if (cPosition != null) {
            String words[] = new String[cPosition.getCount()];
            StringBuilder swordAccented = new StringBuilder();
            StringBuilder sword = new StringBuilder();
            StringBuilder swordBase = new StringBuilder();
            StringBuilder stransliteration = new StringBuilder();
            StringBuilder stransliterationBase = new StringBuilder();
            int i = 0;

            // --- CHANGE STRONG EXPRESSION ---
            if (highlightPhrase != null && highlightPhrase.matches("[0-9]{1,4}") && (module.hasStrongs && !module.isALP)) {
                // A highlight of one to four digits is read as a Strong's number. A row with that
                // strong value supplies the word to highlight: its accented form for KJV, its base
                // form otherwise. If no row comes back, the digits stay as the phrase.
                Cursor cPhrase = module.db.getItemById(highlightPhrase, "strong", "data");
                if (cPhrase != null) {
                    highlightPhrase = Utils.getCursorString(cPhrase, module.isKJV ? "word_accented" : "wordbase");
                    cPhrase.close();
                }
            }

            // Word-by-word modules gather forms that let matches be mapped back to word slots;
            // Czech modules gather only the plain word.
            Boolean isWordByWord = (module.isTR || module.isLXX || module.isBHS || module.isALP);
            Boolean isgreek = highlightPhrase != null ? highlightPhrase.matches("[α-ωΑ-Ω]{1,}") : false;
            Boolean ishebrew = highlightPhrase != null ? highlightPhrase.matches("[א-ת]{1,}") : false;

            do {

                // --- SET SEARCHING VALUES - WORD ---
                if (isWordByWord) {
                    // The forms gathered follow the phrase's script. Greek or Hebrew letters use
                    // word and wordbase. Other text uses the plain word in translations other than
                    // the LXX, and the transliterations everywhere else.
                    if (isgreek || ishebrew) {
                        sword.append(Utils.getCursorString(cPosition, "word", "").replace("\\", "") + (cPosition.isLast() ? "" : " "));
                        swordBase.append(Utils.getCursorString(cPosition, "wordbase", "").replace("\\", "") + (cPosition.isLast() ? "" : " "));
                    } else {
                        if (module.isTranslation && !module.isLXX) {
                            sword.append(Utils.getCursorString(cPosition, "word", "").replace("\\", "") + (cPosition.isLast() ? "" : " "));
                        } else {
                            stransliteration.append(Utils.getCursorString(cPosition, "transliteration", "").replace("\\", "") + (cPosition.isLast() ? "" : " "));
                            stransliterationBase.append(Utils.getCursorString(cPosition, "transliterationbase", "").replace("\\", "") + (cPosition.isLast() ? "" : " "));
                        }
                    }
                } else if (module.isCzech) {
                    sword.append(Utils.getCursorString(cPosition, "word", "").replace("\\", "") + (cPosition.isLast() ? "" : " "));
                }

                // Backslashes are stripped from each form before it is stored or joined.
                words[i] = Utils.getCursorString(cPosition, "word_accented", "").replace("\\", "");
                swordAccented.append((words[i].replace("\\", "")) + (cPosition.isLast() ? "" : " "));

                i++;
            } while (cPosition.moveToNext());

            // --- PROCESS FOR PASSAGE TR OR OT BOOKS ---
            bookPassageContent.content = "";
            if (highlightPhrase != null) {

                if (isWordByWord) {

                    // One slot per word; a slot is filled when any phrase marks that word.
                    String highlights[] = new String[words.length];
                    highlightPhrase = highlightPhrase.trim();
                    // Commas separate phrases; with no comma, each space-separated word is
                    // highlighted on its own. Example: "en arche" gives two one-word phrases,
                    // while "en arche, logos" gives "en arche" and "logos".
                    String highlightPhrases[] = highlightPhrase.split(",");
                    if (highlightPhrases.length == 1) {
                        highlightPhrases = highlightPhrase.split(" ");
                    }

                    for (int i_highlightPhraseSplit = 0; i_highlightPhraseSplit < highlightPhrases.length; i_highlightPhraseSplit++) {

                        highlightPhrases[i_highlightPhraseSplit] = highlightPhrases[i_highlightPhraseSplit].trim();
                        // Forms are tried in this order: base transliteration, base word,
                        // transliteration, accented word, plain word. The first form that contains
                        // the phrase is used, and each word of every occurrence in it becomes "<high>".
                        String replaced = replacePhrase4Hightlight(stransliterationBase, highlightPhrases[i_highlightPhraseSplit]);
                        if (replaced == null) {
                            replaced = replacePhrase4Hightlight(swordBase, highlightPhrases[i_highlightPhraseSplit]);
                        }
                        if (replaced == null) {
                            replaced = replacePhrase4Hightlight(stransliteration, highlightPhrases[i_highlightPhraseSplit]);
                        }
                        if (replaced == null) {
                            replaced = replacePhrase4Hightlight(swordAccented, highlightPhrases[i_highlightPhraseSplit]);
                        }
                        if (replaced == null) {
                            replaced = replacePhrase4Hightlight(sword, highlightPhrases[i_highlightPhraseSplit]);
                        }

                        // Every joined form has one space between words, so the i-th token of the
                        // replaced text is taken as the slot of words[i]. loopCount stops at the
                        // shorter of the two arrays.
                        if (replaced != null) {
                            String replacedSpit[] = replaced.split(" ");
                            int loopCount = replacedSpit.length < highlights.length ? replacedSpit.length : highlights.length;
                            for (int i_replacedSplit = 0; i_replacedSplit < loopCount; i_replacedSplit++) {
                                if (replacedSpit[i_replacedSplit].contains("<high>")) {
                                    highlights[i_replacedSplit] = replacedSpit[i_replacedSplit];
                                }
                            }
                        }

                    }

                    for (i = 0; i < words.length && i < highlights.length; i++) {
                        if (highlights[i] != null && highlights[i].contains("<high>")) {
                            // The marked slot becomes the whole accented display word, highlighted,
                            // so the shown text stays in its original form even when a
                            // transliteration or a part of the word matched.
                            highlights[i] = highlightPhrase(words[i], R.color.hightlighted_text);
                            bookPassageContent.highlightedCount++;
                        } else {
                            highlights[i] = words[i];
                        }
                        bookPassageContent.content += (i == 0 ? "" : " ") + highlights[i];
                    }


                } else {

                    for (i = 0; i < words.length; i++) {
                        bookPassageContent.content += (i == 0 ? "" : " ") + words[i];
                    }

                    // Here the phrase is matched literally, ignoring case, on the joined accented
                    // text.
                    bookPassageContent.highlightedCount = getPhraseCount(bookPassageContent.content, highlightPhrase);
                    // The $1 group keeps each occurrence's own casing inside the font tag.
                    if (bookPassageContent.highlightedCount > 0) {
                        bookPassageContent.content = bookPassageContent.content.replaceAll("(?i)(" + Pattern.quote(highlightPhrase) + ")", highlightPhrase("$1", R.color.hightlighted_text));
                    } else {
                        // With no match in the accented text, the plain word text is tried; in
                        // this branch only Czech modules fill it, and its count may still be 0.
                        // With no plain text, the count is set to 1 and the content is left
                        // unhighlighted.
                        if (sword.length() > 0) {
                            bookPassageContent.content = sword.toString();
                            bookPassageContent.highlightedCount = getPhraseCount(bookPassageContent.content, highlightPhrase);
                            bookPassageContent.content = bookPassageContent.content.replaceAll("(?i)(" + Pattern.quote(highlightPhrase) + ")", highlightPhrase("$1", R.color.hightlighted_text));
                        } else {
                            bookPassageContent.highlightedCount = 1;
                        }
                    }

                }
            } else {
                for (i = 0; i < words.length; i++) {
                    bookPassageContent.content += (i == 0 ? "" : " ") + words[i];
                }
            }

            cPosition.close();
        }

        // --- END PROCESS FOR PASSAGE TR OR OT BOOKS ---

        return bookPassageContent;
    }

    public static BookPassageContent getPassageContent(Module module, int positionFrom, int positionTo) {
        return getPassageContent(module, positionFrom, positionTo, null);
    }

    public static BookPassageContent getPassageContent(Module module, int position) {
        return getPassageContent(module, position, position, null);
    }

    public static BookPassageContent getPassageContent(Module module, int position, String highlightPhrase) {
        return getPassageContent(module, position, position, highlightPhrase);
    }

    /**
     * Example: content "Logos and logos" with phrase "logos" splits into "", " and ", "", so the
     * count is 2.
     */
    public static int getPhraseCount(String content, String phrase) {
        if (content != null && phrase != null) {
            // Matches are counted as the number of pieces minus one, trailing empty pieces
            // included. The phrase is matched literally, ignoring case.
            String tmp[] = content.split("(?i)" + Pattern.quote(phrase), -1);
            if (tmp != null && tmp.length > 0) {
                return (tmp.length - 1);
            }
        }
        return 0;
    }

    /**
     * The colour resource's string value loses its first three characters and gets '#' back, so
     * "#ff336699" becomes "#336699". The phrase is placed inside HTML font markup as it is.
     */
    public static String highlightPhrase(String phrase, int hightlightColor) {
        String sColor = MainApplication.hThis.getResources().getString(hightlightColor);
        sColor = "#" + sColor.substring(3);
        return "<font color='" + sColor + "'>" + phrase + "</font>";
    }

    /**
     * Matching is exact, case-sensitive and may fall inside a word. Example: "en arche en" with
     * phrase "arche" gives "en <high> en"; with "arch" it gives "en <high>e en", whose token still
     * holds the marker. Null means no match, so callers can try the next form.
     */
    public static String replacePhrase4Hightlight(StringBuilder s, String phrase) {
        String substring = s.toString();
        if (substring.contains(phrase)) {
            // Each word of the phrase becomes its own "<high>", so the words keep their slots.
            return substring.replace(phrase, phrase.replaceAll("[^ ]+", "<high>"));
        }
        return null;
    }

    /**
     * Example for a name N with id 43: "N 3:16" gives 43003016 to 43003016, "N 3" gives 43003000
     * to 43004000, and "N" gives 43000000 to 44000000. The book is found by comparing the first
     * space-separated token with each name; an unknown name leaves id 0.
     */
    public static BookPassage getPositionFromPassageString(Module module, String passage) {
        JSONArray books = getBooksByModule(module);
        // index 0 = start of the range, index 1 = end of the range
        int[] book = new int[2];
        int[] chapter = new int[2];
        int[] verse = new int[2];
        String preList[] = passage.split("-");
        Boolean isRange = preList.length > 1;

        for (int i = 0; i < preList.length; i++) {
            String list[] = preList[i].trim().split(" ");

            for (int iBook = 0; iBook < books.length(); iBook++) {
                try {
                    JSONObject joBook = books.getJSONObject(iBook);
                    if (joBook.getString("name").equals(list[0])) {
                        book[i] = joBook.getInt("id");
                        break;
                    }
                } catch (JSONException e) {
                    Debug.exception("Book$getPositionFromPassageString", e, true);
                }
            }

            // Chapter and verse may be separated by ':' or ',', so "3,16" reads like "3:16". A
            // last token with any other character leaves both at 0.
            if (list[list.length - 1].matches("[0-9,:]{1,}")) {
                String cv[] = list[list.length - 1].split("[:,]");
                chapter[i] = Integer.parseInt(cv[0]);
                if (cv.length > 1) {
                    verse[i] = Integer.parseInt(cv[1]);
                }
            }

        }

        if (isRange) {
            if (chapter[1] != 0) {
                if (verse[1] == 0) {
                    // An end with a chapter but no verse moves on one chapter, so "N 3:16 - N 4"
                    // ends at 43005000.
                    chapter[1] += 1;
                }
            } else {
                // An end with no chapter runs to the start of the following book.
                book[1] += 1;
            }

            // A bare-chapter end names no book, so the start book is reused: "N 3 - 5" ends at
            // 43006000.
            if (book[1] == 0) {
                book[1] = book[0];
            }
        } else {
            if (chapter[0] != 0) {
                if (verse[0] != 0) {
                    book[1] = book[0];
                    chapter[1] = chapter[0];
                    verse[1] = verse[0];
                } else {
                    book[1] = book[0];
                    chapter[1] = chapter[0] + 1;
                }
            } else {
                book[1] = book[0] + 1;
            }
        }

        int from = (book[0] * 1000000) + (chapter[0] * 1000) + (verse[0]);
        int to = (book[1] * 1000000) + (chapter[1] * 1000) + (verse[1]);

        return new BookPassage(from, to);
    }

    /**
     * BHS and ALP modules use the bhs list as it is. Other modules get a new array built from lxx,
     * apocrypha and nt, in that order, as hasOt, hasApocrypha and hasNt allow, by stripping each
     * list's outer brackets. With none of these flags set, the array is empty; with no module, lxx
     * and nt are used. Returns null if a list is missing or the joined text fails to parse.
     */
    public static JSONArray getBooksByModule(Module module) {
        if (module != null) {
            if (module.isBHS || module.isALP) {
                try {
                    return Config.books.getJSONArray("bhs");
                } catch (JSONException e) {
                    Debug.exception("Book$getModuleBooks", e, true);
                }
            } else {
                try {
                    String tmp = "[";
                    if (module.hasOt) {
                        tmp += Config.books.getJSONArray("lxx").toString().replaceAll("^\\[", "").replaceAll("\\]$", "");
                    }
                    if (module.hasApocrypha) {
                        tmp += (tmp.length() > 1 ? ", " : "") + Config.books.getJSONArray("apocrypha").toString().replaceAll("^\\[", "").replaceAll("\\]$", "");
                    }
                    if (module.hasNt) {
                        tmp += (tmp.length() > 1 ? ", " : "") + Config.books.getJSONArray("nt").toString().replaceAll("^\\[", "").replaceAll("\\]$", "");
                    }
                    tmp += "]";
                    return new JSONArray(tmp);
                } catch (JSONException e) {
                    Debug.exception("Book$getModuleBooks", e, true);
                }
            }
        } else {
            try {
                String tmp = "[";
                tmp += Config.books.getJSONArray("lxx").toString().replaceAll("^\\[", "").replaceAll("\\]$", "");
                tmp += (tmp.length() > 0 ? ", " : "") + Config.books.getJSONArray("nt").toString().replaceAll("^\\[", "").replaceAll("\\]$", "");
                tmp += "]";
                return new JSONArray(tmp);
            } catch (JSONException e) {
                Debug.exception("Book$getModuleBooks", e, true);
            }
        }
        return null;
    }

    public static JSONArray getBooksByModule() {
        return getBooksByModule(null);
    }

    public static String[] getModuleBooksNames(Module module) {
        JSONArray books = getBooksByModule(module);
        return getBooksNames(books);
    }

    public static String[] getBooksNames(JSONArray books) {
        // A record without a name leaves null in its slot.
        String[] names = new String[books.length()];
        for (int i = 0; i < books.length(); i++) {
            try {
                names[i] = books.getJSONObject(i).getString("name");
            } catch (JSONException e) {
                Debug.exception("Book$getBooksNames", e, true);
            }
        }

        return names;
    }

    public static JSONObject getBookByPosition(Module module, int position) {
        try {
            // The position is an index into the JSON array, not a book id. With no module, indices
            // below 39 read from lxx and the rest read from nt at position − 39.
            return module != null ? (!module.isBHS && !module.isALP ? (module.isOnlyNt ? Config.books.getJSONArray("nt") : Config.books.getJSONArray("lxx")) : Config.books.getJSONArray("bhs")).getJSONObject(position) : (position < 39 ? Config.books.getJSONArray("lxx") : Config.books.getJSONArray("nt")).getJSONObject(position < 39 ? position : (position - 39));
        } catch (JSONException e) {
            Debug.exception("Book$getBookName", e, true);
        }
        return null;
    }

    /**
     * value stays null when the record lacks attr or getGetBookByPosition fails with a
     * JSONException.
     */
    public static String getBookByPosition(Module module, int position, String attr) {
        String value = null;
        try {
            value = getBookByPosition(module, position).getString(attr);
        } catch (JSONException e) {
            Debug.exception("Book$getBookName", e, true);
        }
        return value;
    }

    public static String getBookName(Module module, int position) {
        return getBookByPosition(module, position, "name");
    }

    public static String getBookNameShort(Module module, int position) {
        return getBookByPosition(module, position, "short");
    }

    /**
     * Scans the module's list for a matching id and returns null if none matches.
     */
    public static JSONObject getBookById(Module module, int bookId) {
        try {
            JSONArray books = getBooksByModule(module);
            for (int i = 0; i < books.length(); i++) {
                if (books.getJSONObject(i).getInt("id") == bookId) {
                    return books.getJSONObject(i);
                }
            }
        } catch (JSONException e) {
            Debug.exception("Book$getBookName", e, true);
        }
        return null;
    }

    public static String getBookById(Module module, int bookId, String attr) {
        String value = null;
        try {
            value = getBookById(module, bookId).getString(attr);
        } catch (JSONException e) {
            Debug.exception("Book$getBookName", e, true);
        }
        return value;
    }

    public static String getBookNameById(Module module, int bookId) {
        return getBookById(module, bookId, "name");
    }

    public static String getBookNameShortById(Module module, int bookId) {
        return getBookById(module, bookId, "short");
    }

    public static class BookPassage {
        public int from;
        public int to;

        public BookPassage(int from, int to) {
            this.from = from;
            this.to = to;
        }

        public BookPassage() {
        }
    }

    /**
     * content stays null until a query returns a cursor. highlightedCount counts highlighted words
     * in word-by-word modules and occurrences otherwise.
     */
    public static class BookPassageContent {
        public String content = null;
        public int highlightedCount = 0;
    }


}
