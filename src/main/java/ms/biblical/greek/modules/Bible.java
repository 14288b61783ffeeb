/*
 * Turns a search expression into SQL on a module's `data` table and runs it through the module's
 * database handler. search either parses the expression with parseWords or, with no expression,
 * filters by position range alone. Both paths only add clauses to module.db, and the following
 * getItems("data") call runs the query built from them. parseWords builds inner queries for
 * phrases and comma alternatives on a separate DBHandler, then hands them to module.db as a
 * subquery aliased w, or as plain where clauses.
 */
package ms.biblical.greek.modules;

import android.database.Cursor;

import java.util.ArrayList;

import ms.biblical.greek.db.DBHandler;
import ms.biblical.greek.debug.Debug;

public class Bible {

    public int order = 0;
    /**
     * Supplies the handler that clauses build up on, and the flags that choose which columns are
     * searched.
     */
    public Module module;

    public Bible(Module module) {
        this.module = module;
    }

    /**
     * positionFrom and positionTo bound `position` inclusively; with an expression, a positionFrom
     * of 0 drops the range filter. The cursor comes back on its first row and is the caller's to
     * close; an empty result is closed here and returned as null.
     */
    public Cursor search(String expr, int positionFrom, int positionTo) {
        if (expr != null) {
            parseWords(expr, positionFrom != 0 ? ("(`position` >= " + positionFrom + " AND `position` <= " + positionTo + ")") : "");
        } else {
            // The parenthesis opens in the first clause and closes in the second, so these two
            // calls must stay together and in this order.
            module.db.addWhere("(`position` >= " + positionFrom);
            module.db.addWhere("`position` <= " + positionTo + ")");
        }

        Cursor c = module.db.getItems("data");
        Debug.log("SQL", module.db.getLastQuery(), true);
        if (c != null) {
            if (!c.moveToFirst()) {
                c.close();
                c = null;
            }
        }
        return c;
    }

    public Cursor search(String expr) {
        return search(expr, 0, 0);
    }

    /**
     * Commas separate alternatives, runs of spaces separate words that must be consecutive, '@'
     * splits a word from a morphology prefix, and '*' becomes '%'. Example: "logos@N, en arche" is
     * one word with morphology starting N, or the phrase "en arche".
     */
    private void parseWords(String expr, String positionSQL) {
        String[] exprs = expr.split(",");
        String[] sqls = new String[exprs.length];
        ArrayList<String> whereSQL = null;
        DBHandler db = new DBHandler();
        Boolean multiwords = false;

        for (int i = 0; i < exprs.length; i++) {
            whereSQL = new ArrayList<>();
            exprs[i] = exprs[i].trim();
            String[] parts = exprs[i].split(" +");

            for (int j = 0; j < parts.length; j++) {
                String where = "";
                String part = null;
                String morph = null;
                String[] morphParts = parts[j].split("@");
                if (morphParts[0].length() > 0) {
                    part = morphParts[0].trim().replace("*", "%");
                }
                if (morphParts.length > 1) {
                    morph = morphParts[1].trim();
                }
                // A word of one to four digits is a Strong's number when the module has them, so
                // "3056" gives `strong` = 3056.
                if (part != null && part.matches("[0-9]{1,4}") && module.hasStrongs) {
                    where += "`strong` = " + part;
                } else if (part != null) {
                    // The script is told by the letters, without the wildcards.
                    Boolean isgreek = part.replace("%", "").matches("[α-ωΑ-Ω]{1,}");
                    Boolean ishebrew = part.replace("%", "").matches("[א-ת]{1,}");
                    if (isgreek || ishebrew) {
                        where += "`word` LIKE " + module.db.q(part + "%");
                        where += " OR `word_accented` LIKE " + module.db.q(part + "%");
                        where += " OR `wordbase` LIKE " + module.db.q(part + "%");
                    } else {
                        // Latin-letter input matches anywhere inside the words of a translation
                        // other than the LXX, and otherwise matches the start of the
                        // transliteration columns.
                        if (module.isTranslation && !module.isLXX) {
                            where += "`word` LIKE " + module.db.q("%" + part + "%");
                            where += " OR `word_accented` LIKE " + module.db.q("%" + part + "%");
                        } else {
                            where += "`transliteration` LIKE " + module.db.q(part + "%");
                            where += " OR `transliterationbase` LIKE " + module.db.q(part + "%");
                        }
                    }
                    where = "(" + where + ")";
                }
                // The morphology test is ANDed after the word clause. For "@V" the word part is
                // empty, so the clause is only the morphology test.
                if (morph != null && module.hasMorphology) {
                    where += (where.length() > 0 ? " AND " : "") + "`morphology` LIKE " + module.db.q(morph + "%");
                }

                whereSQL.add(where);
            }

            // --- PROCESS PHRASE MULTIWORD ---
            if (whereSQL.size() > 1) {
                db.setNoBaseTable(true);
                for (int k = 0; k < whereSQL.size(); k++) {
                    String tablesql = "SELECT * FROM `data` WHERE " + whereSQL.get(k);
                    if (positionSQL.length() > 0) {
                        tablesql += " AND " + positionSQL;
                    }
                    // Each word is a subquery aliased w(k + 1 + i). Joining neighbours on equal
                    // position and an id step of exactly 1 makes the words consecutive rows.
                    // Example: i = 0 with two words gives w1 and w2, with w1.position =
                    // w2.position and w2.id − w1.id = 1.
                    db.addTableSubQuery("w" + ((k + 1) + i), tablesql);
                    if (k > 0) {
                        db.addWhere("w" + (k + i) + ".position = " + "w" + ((k + 1) + i) + ".position");
                        db.addWhere("(w" + ((k + 1) + i) + ".id - " + "w" + (k + i) + ".id) = 1");
                    }
                }
                // Grouping by the first word's position leaves one row per matching position.
                db.addGroupBy("w" + (i + 1) + ".position");
                sqls[i] = db.getItemsQuery("data");
                multiwords = true;
            } else {

                if (multiwords) {
                    db.addWhere(whereSQL.get(0));
                    if (positionSQL.length() > 0) {
                        db.addWhere(positionSQL);
                    }
                    sqls[i] = db.getItemsQuery("data");
                } else {
                    db.addWhere(whereSQL.get(0));
                    if (positionSQL.length() > 0) {
                        db.addWhere(positionSQL);
                    }
                    sqls[i] = db.getItemsQuery("data");
                }
                multiwords = false;
            }
        }

        // Several alternatives are joined with UNION into subquery w. A single phrase also becomes
        // w, while a single word goes to module.db directly with the range filter.
        if (sqls.length > 1) {
            module.db.setNoBaseTable(true);
            String union = "";
            for (int i = 0; i < sqls.length; i++) {
                union += (i == 0 ? "" : " UNION ") + sqls[i];
            }
            module.db.addTableSubQuery("w", union);
        } else {
            if (multiwords) {
                module.db.setNoBaseTable(true);
                module.db.addTableSubQuery("w", sqls[0]);
            } else {
                if (whereSQL != null) {
                    module.db.addWhere(whereSQL.get(0));
                }
                if (positionSQL.length() > 0) {
                    module.db.addWhere(positionSQL);
                }
            }
        }

    }

}
