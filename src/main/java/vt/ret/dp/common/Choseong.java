/*
 * Filters a fixed string list into an autocomplete dropdown as the user edits a
 * KrAutoCompleteTextView, and turns the latest matches into quoted SQL-style literals.
 * addChoseongWatcher stores the context and installs a TextWatcher. On each edit that watcher
 * recases English input, builds the match list, binds it through a new ArrayAdapter and saves it
 * in choseongList. choseongSearch then reads that saved list, so the watcher must have run at
 * least once before it is called.
 */
package vt.ret.dp.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import com.mogua.localization.KoreanChar;
import com.mogua.localization.KoreanTextMatcher;

import java.util.ArrayList;
import java.util.regex.Pattern;

import vt.ret.dp.view.KrAutoCompleteTextView;

/**
 * Attaches a watcher that filters valList as the user types, matching either by plain prefix or by
 * Korean initial consonants. The last match list is kept for choseongSearch.
 */
public class Choseong {

    /**
     * Matches from the most recent edit; null until the watcher has run once.
     */
    ArrayList<String> choseongList;
    /**
     * Context handed to addChoseongWatcher, used to build the adapter on every edit.
     */
    Context context;



    public void addChoseongWatcher(Context context, final KrAutoCompleteTextView tv, final String[] valList) {
        this.context = context;
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String typed = tv.getText().toString();

                //영어일 경우는 첫글자 대문자 나머지 소문자로
                if (Pattern.matches("^[a-zA-Z\\s]*$", typed) && typed.length() >= 2) {
                    // Only all-Latin text of two or more characters is recased, e.g. "pIKA chu"
                    // becomes "Pika Chu"; a single letter is left alone.
                    String[] words = typed.split(" ");
                    if (words.length <= 1) {
                        typed = String.valueOf(typed.charAt(0)).toUpperCase()
                                + typed.substring(1, typed.length()).toLowerCase();
                    } else {
                        typed = "";
                        for (int i=0; i<words.length; i++) {
                            // a leading or doubled space leaves an empty word, kept as it is
                            if (!words[i].isEmpty()) typed += (String.valueOf(words[i].charAt(0)).toUpperCase()
                                    + words[i].substring(1, words[i].length()).toLowerCase());
                            if (i != words.length-1) typed += " ";
                        }

                    }
                }


                char[] charArr = typed.toCharArray();
                ArrayList<String> list = new ArrayList<>();

                //초성인지 확인
                for (int i=0; i<charArr.length; i++) {
                    // The first non-choseong character decides the match: the list is filled by
                    // plain prefix match and the loop stops. When every character is a choseong,
                    // matching happens once, at the last one, e.g. "ㄱㄴ" is passed to
                    // KoreanTextMatcher as "^ㄱㄴ". Empty text matches nothing.
                    if (KoreanChar.isCompatibilityChoseong(charArr[i])) {
                        if (i == charArr.length-1) {
                            for(String s : valList) {
                                if (KoreanTextMatcher.isMatch(s, "^"+typed)) {
                                    list.add(s);
                                }
                            }
                        }
                    } else {

                        for(String s : valList) {
                            if (s.startsWith(typed) && s.contains(typed)) {
                                list.add(s);
                            }
                        }


                        break;
                    }
                }


                ArrayAdapter<String> adapter = new ArrayAdapter<>(Choseong.this.context, android.R.layout.simple_dropdown_item_1line, list);
                tv.setAdapter(adapter);

                try {
                    // The dropdown shows only when there is text and at least one match. If
                    // showing or dismissing throws, the field is cleared, which fires the watcher
                    // again with empty text.
                    if (typed.length() > 0 && list.size() > 0) {
                        tv.showDropDown();
                    } else {
                        tv.dismissDropDown();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tv.setText("");
                }


                // choseongSearch reads this list, so it always reflects the most recent edit.
                choseongList = list;
            }

        };

        // Each call builds a new watcher bound to this valList; removeChoseongWatcher makes the
        // same clear call on the view.
        tv.clearTextChangedListeners();
        tv.addTextChangedListener(watcher);
    }


    public void removeChoseongWatcher(KrAutoCompleteTextView tv) {
        tv.clearTextChangedListeners();
    }




    public String choseongSearch(String str) {
        // With no saved matches the input comes back unquoted; if any character is not a choseong
        // it comes back as one quoted literal.
        if (choseongList.size() <= 0) {
            return str;
        }

        String inQuery = "";
        char[] charArr = str.toCharArray();

        for(char c : charArr) {
            if (!KoreanChar.isCompatibilityChoseong(c)) {
                return quoteLiteral(str);
            }
        }


        // Otherwise every saved match becomes a literal joined by commas, e.g. matches 가나 and 가다
        // give '가나','가다'.
        for (int i=0; i<choseongList.size(); i++) {
            inQuery += quoteLiteral(choseongList.get(i));

            if (i != choseongList.size()-1) {
                inQuery += ",";
            }
        }

        return inQuery;
    }

    private static String quoteLiteral(String value) {
        // Doubles embedded single quotes, so O'Neil becomes 'O''Neil'.
        return "'" + value.replace("'", "''") + "'";
    }
}
