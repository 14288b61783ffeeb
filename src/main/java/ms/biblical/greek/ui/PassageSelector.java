/*
 * Shows a dialog for picking a start passage and, in range mode, an end passage, each as a book,
 * chapter and verse. The current module's books are read as JSON into a list. setSelection then
 * fills each side's grid with books, chapters or verses, depending on that side's browse level.
 * Grid taps, the arrows and the title move a side between the three levels. Submitting, or the
 * step methods such as nextFromByVerse, builds text from the edit fields and passes it to the
 * submit listener and then the change listener. The constructor runs iniDialog, then iniLayout,
 * then iniPassages, and later calls need the widgets that these set up.
 */
package ms.biblical.greek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ms.biblical.greek.MainApplication;
import ms.biblical.greek.R;
import ms.biblical.greek.debug.Debug;
import ms.biblical.greek.modules.Book;
import ms.biblical.greek.modules.Module;
import ms.biblical.greek.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassageSelector
{
    /**
     * The three browse levels are 1-based so that selection - 1 indexes BROWSING_TITLES;
     * navigation moves between them with ++ and --, so they must stay consecutive.
     */
    private final int BROWSING_BOOK                         = 1;
    private final int BROWSING_CHAPTER                      = 2;
    private final int BROWSING_VERSE                        = 3;
    private String[]  BROWSING_TITLES                       = null;
    /**
     * These minimal-selection flags are off by default and are read only in onDialogPositive, and
     * only against the start passage.
     */
    private boolean   isMinimalSelectionBook                = false;
    private boolean   isMinimalSelectionChapter             = false;
    private boolean   isMinimalSelectionVerse               = false;
    private Context                    context              = null;
    private AlertDialog                dialog               = null;
    private LayoutInflater             inflater             = null;
    private View                       content              = null;
    /**
     * Parsed book list for the current module; when the module yields no books it is null and
     * setSelection does nothing.
     */
    private ArrayList<PassageSelectorBooks>                 books = null;
    private Module                     module               = null;
    private OnSubmitListener           onSubmitListener     = null;
    private OnPassageChangeListener    onPassageChangeListener = null;
    /**
     * When false, the end-passage widgets are never looked up and stay null, the end layout is
     * hidden, and picking a verse submits at once.
     */
    private boolean                    isRange              = true;

    /**
     * Start and end state, each with its own widgets and its zero-based book, chapter and verse
     * indices.
     */
    public Passage                     from                 = null;
    public Passage                     to                   = null;

    /**
     * The init calls must keep their order: iniPassages ends in setSelection, which writes to the
     * title, edit field and grid that iniLayout looks up in the content view, and the content view
     * must be inflated before iniDialog attaches it.
     */
    public PassageSelector(Context context, Module module, boolean isRange)
    {
        this.context = context;
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content = inflater.inflate(R.layout.passage_selector, null);
        this.module = module;
        this.isRange = isRange;
        onSubmitListener = null;
        onPassageChangeListener = null;

        // The titles follow the order of the browse levels; for example, level 2 (chapter) shows
        // BROWSING_TITLES[1].
        BROWSING_TITLES = new String[] { MainApplication.hThis.getString(R.string.passageselectorBook),
                                         MainApplication.hThis.getString(R.string.passageselectorChapter),
                                         MainApplication.hThis.getString(R.string.passageselectorVerse) };

        iniDialog();
        iniLayout();
        iniPassages();
    }

    public PassageSelector(Context context, Module module)
    {
        this(context, module, true);
    }

    /**
     * Builds the dialog around the inflated content view; Submit goes through onDialogPositive so
     * the minimal-selection checks apply, while Cancel only hides the dialog.
     */
    public void iniDialog()
    {
        dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(
                           new ContextThemeWrapper(context, R.style.DialogBoxesCustom));

        // dialog: buttons
        builder.setPositiveButton(context.getString(R.string.dialogBoxesSubmit),
                                  new DialogInterface.OnClickListener()
                                  {
                                      public void onClick(DialogInterface dialog, int which)
                                      {
                                          onDialogPositive();
                                      }
                                  });
        builder.setNegativeButton(context.getString(R.string.dialogBoxesCancel),
                                  new DialogInterface.OnClickListener()
                                  {
                                      public void onClick(DialogInterface dialog, int which)
                                      {
                                          onDialogNegative();
                                      }
                                  });

        // dialog: content
        builder.setView(content);

        // assign dialog
        dialog = builder.create();
    }

    /**
     * Creates fresh from and to passages, so earlier picks are lost if this runs again, then wires
     * each side's grid, title, arrows and clear button.
     */
    public void iniLayout()
    {
        // FROM
        from = new Passage();
        to = new Passage();
        from.grid = (GridView)content.findViewById(R.id.idPassageSelectorPassagesGridFrom);
        from.grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent,
                        View clickedView, int position, long id)
                {
                    // For example, at chapter level with a book picked, tapping position 2 stores
                    // chapter 2 (shown as 3), drops the verse and moves to verse level; at verse
                    // level the level stays, so further taps only replace the verse.
                    boolean isBowsingVerse = false;
                    switch (from.browseSelection)
                    {
                        // A new book invalidates any chapter and verse taken from the previous
                        // book.
                        case BROWSING_BOOK:
                            from.book = position;
                            from.chapter = -1;
                            from.verse = -1;
                            break;

                        case BROWSING_CHAPTER:
                            from.chapter = position;
                            from.verse = -1;
                            break;

                        case BROWSING_VERSE:
                            from.verse = position;
                            isBowsingVerse = true;
                            break;
                    }
                    if (from.browseSelection != BROWSING_VERSE)
                    {
                        from.browseSelection++;
                    }

                    setSelection(from, from.browseSelection);

                    // In single-passage mode a verse pick completes the selection, so it submits
                    // and closes the dialog without the Submit button.
                    if (isBowsingVerse && !isRange)
                    {
                        onDialogPositive();
                    }
                }
            });
        from.edit = (EditText)content.findViewById(R.id.idPassageSelectorFrom);
        from.browseTitle = (TextView)content.findViewById(R.id.idPassageSelectorBrowseFromTitle);
        from.browseTitle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Sets book level first; onPrevClick never steps below book level, so it only
                    // redraws the book grid.
                    from.browseSelection = BROWSING_BOOK;
                    onPrevClick(from);
                }
            });
        from.browsePrev  = (ImageView)content.findViewById(R.id.idPassageSelectorBrowseFromPrev);
        from.browsePrev.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_prev));
        from.browsePrev.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onPrevClick(from);
                }
            });
        from.browseNext  = (ImageView)content.findViewById(R.id.idPassageSelectorBrowseFromNext);
        from.browseNext.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_next));
        from.browseNext.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onNextClick(from);
                }
            });
        // Clearing empties the text and all indices and returns this side to the book grid.
        content.findViewById(R.id.idPassageSelectorFromClear).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    from.edit.setText("");
                    from.book = -1;
                    from.chapter = -1;
                    from.verse = -1;
                    from.browseSelection = BROWSING_BOOK;
                    setSelection(from, BROWSING_BOOK);
                }
            });

        // TO
        if (isRange)
        {
            // These end-passage handlers mirror the start-side handlers above.
            to.grid = (GridView)content.findViewById(R.id.idPassageSelectorPassagesGridTo);
            to.grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                            View clickedView, int position, long id)
                    {
                        boolean isBowsingVerse = false;
                        switch (to.browseSelection)
                        {
                            case BROWSING_BOOK:
                                to.book = position;
                                to.chapter = -1;
                                to.verse = -1;
                                break;

                            case BROWSING_CHAPTER:
                                to.chapter = position;
                                to.verse = -1;
                                break;

                            case BROWSING_VERSE:
                                to.verse = position;
                                isBowsingVerse = true;
                                break;
                        }
                        if (to.browseSelection != BROWSING_VERSE)
                        {
                            to.browseSelection++;
                        }

                        setSelection(to, to.browseSelection);

                        if (isBowsingVerse && !isRange)
                        {
                            onDialogPositive();
                        }
                    }
                });
            to.edit = (EditText)content.findViewById(R.id.idPassageSelectorTo);
            to.browseTitle = (TextView)content.findViewById(R.id.idPassageSelectorBrowseToTitle);
            to.browseTitle.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        to.browseSelection = BROWSING_BOOK;
                        onPrevClick(to);
                    }
                });
            to.browsePrev    = (ImageView)content.findViewById(R.id.idPassageSelectorBrowseToPrev);
            to.browsePrev.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_prev));
            to.browsePrev.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onPrevClick(to);
                    }
                });
            to.browseNext  = (ImageView)content.findViewById(R.id.idPassageSelectorBrowseToNext);
            to.browseNext.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_next));
            to.browseNext.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onNextClick(to);
                    }
                });
            content.findViewById(R.id.idPassageSelectorToClear).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        to.edit.setText("");
                        to.book = -1;
                        to.chapter = -1;
                        to.verse = -1;
                        to.browseSelection = BROWSING_BOOK;
                        setSelection(to, BROWSING_BOOK);
                    }
                });
        }
        else
        {
            // hide unused
            content.findViewById(R.id.idPassageSelectorToLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Each JSON book gives a name, a short name, a color, a chapter count and an array of verse
     * counts per chapter; once the list is built, both grids are redrawn at book level.
     */
    public void iniPassages()
    {
        JSONArray books = Book.getBooksByModule(module);

        // Cleared first, so a module with no books leaves setSelection inert instead of showing
        // the previous module's list.
        this.books = null;
        if (books != null)
        {
            // retrieve passages
            this.books = new ArrayList<PassageSelectorBooks>();
            try
            {
                for (int b = 0; b < books.length(); b++)
                {
                    PassageSelectorBooks book = new PassageSelectorBooks();
                    JSONObject jsBook = books.getJSONObject(b);
                    book.title = jsBook.getString("name");
                    book.titleShort = jsBook.getString("short");
                    book.color = jsBook.getString("color");
                    book.chapters = jsBook.getInt("chapters");
                    // verses[c] holds the verse count of chapter c; for example, 3 chapters with
                    // "verses" [20,25,18] give chapter index 1 a count of 25. A shorter "verses"
                    // array throws and ends the parsing.
                    book.verses = new int[book.chapters];
                    JSONArray jsVerses = jsBook.getJSONArray("verses");
                    for (int c = 0; c < book.chapters; c++)
                    {
                        book.verses[c] = jsVerses.getInt(c);
                    }
                    this.books.add(book);
                }
            }
            catch (JSONException e)
            {
                // Books parsed before the failing entry stay in the list and are still shown; the
                // failing entry and any after it are dropped.
                Debug.exception(this, e.getMessage(), true);
            }

            // show
            setSelection(from, BROWSING_BOOK);
            if (isRange)
            {
                setSelection(to, BROWSING_BOOK);
            }
        }
    }

    public void show()
    {
        Debug.log("PassageSelector.show()", true);
        dialog.show();
    }

    public void hide()
    {
        Debug.log("PassageSelector.hide()", true);
        dialog.dismiss();
    }

    // choose a book, chapter or verse
    private void setSelection(Passage passage, int selection)
    {
        if (books != null)
        {
            Data[] data = null;

            passage.browseTitle.setText(BROWSING_TITLES[selection - 1]);

            // text display
            String strSelected = "";
            if (passage.book != -1)
            {
                strSelected += books.get(passage.book).title;
            }
            if (passage.chapter != -1)
            {
                strSelected += " " + (passage.chapter + 1);
            }
            if (passage.verse != -1)
            {
                strSelected += "," + (passage.verse + 1);
            }
            passage.edit.setText(strSelected);

            // data
            switch (selection)
            {
                case BROWSING_BOOK:
                    // Book cells use the short title and the book's color; chapter and verse cells
                    // get an empty color, which the adapter turns into a gray background.
                    data = new Data[this.books.size()];
                    for (int b = 0; b < this.books.size(); b++)
                    {
                        PassageSelectorBooks book = this.books.get(b);
                        data[b] = new Data();
                        data[b].name = book.titleShort;
                        data[b].color = book.color;
                    }
                    break;

                case BROWSING_CHAPTER:
                    if (passage.book >= 0 && books.size() > passage.book)
                    {
                        int chapters = books.get(passage.book).chapters;
                        data = new Data[chapters];
                        for (int ch = 0; ch < chapters; ch++)
                        {
                            data[ch] = new Data();
                            data[ch].name = String.valueOf(ch + 1);
                            data[ch].color = "";
                        }
                    }
                    break;

                case BROWSING_VERSE:
                    if (passage.book >= 0 && books.size() > passage.book && passage.chapter >= 0 &&
                            books.get(passage.book).verses.length > passage.chapter)
                    {
                        // For example, at verse level a chapter with 25 verses shows cells "1" to
                        // "25".
                        int verses = books.get(passage.book).verses[passage.chapter];
                        data = new Data[verses];
                        for (int v = 0; v < verses; v++)
                        {
                            data[v] = new Data();
                            data[v].name = String.valueOf(v + 1);
                            data[v].color = "";
                        }
                    }
                    break;
            }

            passage.grid.setAdapter(new ContentAdapter(context, data));
        }
    }

    /**
     * Steps one level back, never below book level, and keeps the chosen indices; picks are
     * cleared only by later grid taps or the clear button.
     */
    public void onPrevClick(Passage passage)
    {
        if (passage.browseSelection != BROWSING_BOOK)
        {
            passage.browseSelection--;
        }

        setSelection(passage, passage.browseSelection);
    }

    /**
     * Moves one level forward only when the current level already has a pick, and shows a toast
     * otherwise; at verse level it stays and just redraws.
     */
    public void onNextClick(Passage passage)
    {
        switch (passage.browseSelection)
        {
            case BROWSING_BOOK:
                if (passage.book == -1)
                {
                    Toast.makeText(context, "Pick a book first", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;

            case BROWSING_CHAPTER:
                if (passage.chapter == -1)
                {
                    Toast.makeText(context, "Pick a chapter first", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
        }
        if (passage.browseSelection != BROWSING_VERSE)
        {
            passage.browseSelection++;
        }
        setSelection(passage, passage.browseSelection);
    }

    public void setOnSubmitListener(OnSubmitListener event)
    {
        onSubmitListener = event;
    }

    public void setOnPassageChangeListener(OnPassageChangeListener event)
    {
        onPassageChangeListener = event;
    }

    public void setMinimalSelectionBook(boolean isbook)
    {
        isMinimalSelectionBook = isbook;
    }

    public void setMinimalSelectionChapter(boolean ischapter)
    {
        isMinimalSelectionChapter = ischapter;
    }

    public void setMinimalSelectionVerse(boolean isverse)
    {
        isMinimalSelectionVerse = isverse;
    }

    /**
     * Steps the start passage back one chapter. At a book's first chapter it crosses into the last
     * chapter of the previous book, and at the first chapter of the first book it does nothing.
     * The new text goes to both listeners without opening the dialog.
     */
    public void prevFromByChapter()
    {
        if (from.chapter > 0)
        {
            from.chapter--;
        }
        else
        {
            if (from.book > 0)
            {
                from.book--;
                // For example, leaving chapter 0 of book 5 for a book 4 with 12 chapters gives
                // chapter index 11.
                from.chapter = books.get(from.book).chapters - 1;
            }
            else
            {
                return;
            }
        }
        // A picked verse is kept where the new chapter has it, else it becomes the last one.
        from.verse = Math.min(from.verse, books.get(from.book).verses[from.chapter] - 1);
        // Redraws the text and the chapter grid of the current book; from.browseSelection itself
        // is not changed here.
        setSelection(from, BROWSING_CHAPTER);
        String passage = getPassage();
        if (onSubmitListener != null)
        {
            onSubmitListener.onClick(passage);
        }
        if (onPassageChangeListener != null)
        {
            onPassageChangeListener.onPassageChange(passage);
        }
    }

    /**
     * Forward counterpart of prevFromByChapter. It reads the chapter count of from.book, so a book
     * must already be picked. After the last chapter of the last book it returns without change.
     */
    public void nextFromByChapter()
    {
        if (from.chapter + 1 < books.get(from.book).chapters)
        {
            from.chapter++;
        }
        else
        {
            if (from.book + 1 < books.size())
            {
                from.book++;
                from.chapter = 0;
            }
            else
            {
                return;
            }
        }
        from.verse = Math.min(from.verse, books.get(from.book).verses[from.chapter] - 1);
        setSelection(from, BROWSING_CHAPTER);
        String passage = getPassage();
        if (onSubmitListener != null)
        {
            onSubmitListener.onClick(passage);
        }
        if (onPassageChangeListener != null)
        {
            onPassageChangeListener.onPassageChange(passage);
        }
    }

    /**
     * Steps the start passage back one verse. At a chapter's first verse it moves to the last
     * verse of the previous chapter, and at a book's first chapter to the last verse of the
     * previous book. Nothing happens at the very first verse.
     */
    public void prevFromByVerse()
    {
        if (from.verse > 0)
        {
            from.verse--;
        }
        else if (from.chapter > 0)
        {
            from.chapter--;
            // For example, verse 0 of chapter 3 becomes chapter 2 with verse index verses[2] - 1,
            // which is that chapter's last verse.
            from.verse = books.get(from.book).verses[from.chapter] - 1;
        }
        else if (from.book > 0)
        {
            from.book--;
            from.chapter = books.get(from.book).chapters - 1;
            from.verse = books.get(from.book).verses[from.chapter] - 1;
        }
        else
        {
            return;
        }
        setSelection(from, BROWSING_CHAPTER);
        String passage = getPassage();
        if (onSubmitListener != null)
        {
            onSubmitListener.onClick(passage);
        }
        if (onPassageChangeListener != null)
        {
            onPassageChangeListener.onPassageChange(passage);
        }
    }

    /**
     * Forward counterpart of prevFromByVerse. It indexes verses[from.chapter], so a book and a
     * chapter must be picked. After the last verse of the last book nothing changes.
     */
    public void nextFromByVerse()
    {
        if (from.verse + 1 < books.get(from.book).verses[from.chapter])
        {
            from.verse++;
        }
        else if (from.chapter + 1 < books.get(from.book).chapters)
        {
            from.chapter++;
            from.verse = 0;
        }
        else if (from.book + 1 < books.size())
        {
            from.book++;
            from.chapter = 0;
            from.verse = 0;
        }
        else
        {
            return;
        }
        setSelection(from, BROWSING_CHAPTER);
        String passage = getPassage();
        if (onSubmitListener != null)
        {
            onSubmitListener.onClick(passage);
        }
        if (onPassageChangeListener != null)
        {
            onPassageChangeListener.onPassageChange(passage);
        }
    }

    /**
     * Only the first failing minimal check shows its toast, and the listeners are then skipped.
     * The dialog is hidden in every branch, even after a toast. On success the submit listener
     * runs before the change listener.
     */
    public void onDialogPositive()
    {
        if (isMinimalSelectionBook && from.book == -1)
        {
             Toast.makeText(context, "Pick at least a book", Toast.LENGTH_SHORT).show();
        }
        else if (isMinimalSelectionChapter && from.chapter == -1)
        {
             Toast.makeText(context, "Pick at least a chapter", Toast.LENGTH_SHORT).show();
        }
        else if (isMinimalSelectionVerse && from.verse == -1)
        {
             Toast.makeText(context, "Pick at least a verse", Toast.LENGTH_SHORT).show();
        }
        else
        {
            String passage = getPassage();
            if (onSubmitListener != null)
            {
                onSubmitListener.onClick(passage);
            }
            if (onPassageChangeListener != null)
            {
                onPassageChangeListener.onPassageChange(passage);
            }
        }

        hide();
    }

    public void onDialogNegative()
    {
        hide();
    }

    public void setTitle(String title)
    {
        dialog.setTitle(title);
    }

    /**
     * Writes the raw text first; unless the text is null, it then parses it into indices and
     * redraws at the level the parse reached.
     */
    public void setFrom(String verse)
    {
        from.edit.setText(verse);
        if (verse != null)
        {
            convertVerse(verse, from);
            setSelection(from, from.browseSelection);
        }
    }

    public void setTo(String verse)
    {
        to.edit.setText(verse);
        if (verse != null)
        {
            convertVerse(verse, to);
            setSelection(to, to.browseSelection);
        }
    }

    /**
     * The end passage is set before the start. For example, "John 3:16 - John 3:18" splits on the
     * hyphen into "John 3:16" and "John 3:18", each trimmed. Text after a second hyphen is
     * ignored.
     */
    public void setPassage(String passage)
    {
        String[] parts = passage.split("-");
        if (parts.length > 1)
        {
            setTo(parts[1].trim());
        }
        setFrom(parts[0].trim());
    }

    /**
     * For example, "John 3:16" leaves the part "3:16", which splitting on ':', '|' or ',' turns
     * into chapter index 2 and verse index 15 at verse level. A non-numeric chapter or verse makes
     * Integer.valueOf throw NumberFormatException.
     */
    private void convertVerse(String verse, Passage pos)
    {
        // from passage format into 3 numbers [book, chapter, verse]
        String[] parts = verse.split(" ");
        // The title is only the text before the first space. If no book title matches, pos.book
        // keeps its old value; a matching one clears the chapter and verse first.
        String book = parts[0];
        String chapter = null;
        String v = null;
        if (parts.length > 1)
        {
            parts = parts[1].split("[:|,]");
            chapter = parts[0];
            if (parts.length > 1)
            {
                v = parts[1];
            }
        }
        for (int i = 0; i < books.size(); i++)
        {
            if (books.get(i).title.equals(book))
            {
                pos.book = i;
                pos.chapter = -1;
                pos.verse = -1;
                pos.browseSelection = BROWSING_BOOK;
                break;
            }
        }
        // The chapter and verse are applied even when no title matched, so they then attach to
        // whatever book pos already held.
        if (chapter != null)
        {
            pos.chapter = Integer.valueOf(chapter) - 1;
            pos.browseSelection = BROWSING_CHAPTER;
        }
        if (v != null)
        {
            pos.verse = Integer.valueOf(v) - 1;
            pos.browseSelection = BROWSING_VERSE;
        }
    }

    /**
     * Joins the two text fields rather than the indices, so typed text comes back as typed. For
     * example, "John 3,16" and "John 3,18" give "John 3,16 - John 3,18", and an empty end field
     * gives only the start.
     */
    public String getPassage()
    {
        String pFrom = from.edit.getText().toString();
        String pTo = (isRange ? to.edit.getText().toString() : "");

        return pFrom + (pTo.equals("") ? "" : (" - " + pTo));
    }

    /**
     * Packs book, chapter and verse into one sortable number, leaving room for 999 chapters and
     * 999 verses. For example, book 0, chapter 2 and verse 15 give 1*1000000 + 3*1000 + 16 =
     * 1003016. Unpicked parts (-1) add 0.
     */
    public int getFromPosition()
    {
        return (from.book + 1) * 1000000 +
               (from.chapter + 1) * 1000 +
               (from.verse + 1);
    }

    public int getToPosition()
    {
        return (to.book + 1) * 1000000 +
               (to.chapter + 1) * 1000 +
               (to.verse + 1);
    }

    /**
     * The book list is rebuilt, and from and to start again at book level, since their indices
     * may not fit the new module.
     */
    public void setModule(Module module)
    {
        this.module = module;
        from.book = from.chapter = from.verse = to.book = to.chapter = to.verse = -1;
        from.browseSelection = to.browseSelection = BROWSING_BOOK;
        iniPassages();
    }

    public Module getModule()
    {
        return module;
    }

    // components
    public interface OnSubmitListener
    {
        void onClick(String passage);
    }

    public interface OnPassageChangeListener
    {
        void onPassageChange(String passage);
    }

    /**
     * The indices are zero-based positions in the book list and in its chapters and verses, with
     * -1 meaning not picked; browseSelection is the level whose grid is shown.
     */
    public class Passage
    {
        public GridView  grid    = null;
        public EditText  edit    = null;
        public TextView  browseTitle = null;
        public ImageView browsePrev = null;
        public ImageView browseNext = null;

        public int       browseSelection = BROWSING_BOOK; // default
        public int       book    = -1;
        public int       chapter = -1;
        public int       verse   = -1;
    }

    /**
     * One parsed book: its titles, a color string later passed to Utils.getColor, its chapter
     * count, and its verse count per chapter.
     */
    private class PassageSelectorBooks
    {
        String title      = null;
        String titleShort = null;
        String color      = null;
        int    chapters   = 0;
        int[]  verses     = null;
    }

    /**
     * One grid cell; an empty color marks a chapter or verse cell.
     */
    private class Data
    {
        public String name    = null;
        public String color   = null;
    }

    /**
     * A null array gives a count of zero, so the grid shows no cells and getView is never asked
     * for a position.
     */
    public class ContentAdapter extends BaseAdapter
    {
        private Data[] content;

        public ContentAdapter(Context context, Data[] content)
        {
            this.content = content;
        }

        @Override
        public View getView(int position, View convertView,
                ViewGroup parent)
        {
            // Each call inflates a new cell instead of reusing convertView; the item layout's root
            // must be a TextView for the cast below.
            convertView = inflater.inflate(R.layout.passage_selector_item, null);
            if (content != null)
            {
                TextView tv = (TextView)convertView;
                tv.setWidth((int)MainApplication.hThis.getResources().getDimension(R.dimen.dimPassageSelectorSquare));
                tv.setHeight((int)MainApplication.hThis.getResources().getDimension(R.dimen.dimPassageSelectorSquare));
                tv.setText(content[position].name, TextView.BufferType.SPANNABLE);

                // Book cells get light text on the book's color; chapter and verse cells keep the
                // default text color on a translucent gray.
                if (!content[position].color.equals(""))
                {
                    tv.setBackgroundColor(Utils.getColor(content[position].color));
                    tv.setTextColor(Utils.getColor("e8e8e8"));
                }
                else
                {
                    tv.setBackgroundColor(0xccefefef);
                }
            }
            return convertView;
        }

        @Override
        public int getCount()
        {
            return (content != null ? content.length : 0);
        }

        @Override
        public String getItem(int position)
        {
            return (content != null ? content[position].name : null);
        }

        @Override
        public long getItemId(int position)
        {
            // Every item shares id 0; the click handlers work from the position.
            return 0;
        }
    }
}
