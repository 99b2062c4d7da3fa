package pl.calsator.mobile.view;

import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

/**
 * Builds one single-letter EditText per character of the word, grouped per word and wrapped into
 * centered rows; it also acts as the TextWatcher for every box, so one instance holds the focus
 * and cursor state for all of them.
 */
public class UnderlinedLettersEditText implements TextWatcher {

    private Context context;
    //słowo do przetłumaczenia(z bazy danych)
    private String word;
    //wskaźnik na layout(tworzone pola EditText wstawiane będą w ten layout)
    private ViewGroup rootView;
    //lista tabel z pojedynczymi literami pola imput
    private ArrayList<EditText> letterListEditText = new ArrayList<EditText>();
    //lista tabel z pojedynczymi literami pola imput ( Jeśli są dwa lub więcej to pod to samo pole)
    private ArrayList<ArrayList<EditText>> answer;
    //słowo jeśli jest więcej niż jedno(zdanie)
    private String[] wordsTab;

    private Boolean correctAnswer;
    //litera pola imput na którą zareagował Watch
    private String letter;
    //pozycja kursora (Selection)
    private Integer cursor;

    /**
     * Kontruktor
     *
     * @param context        - aby móc użyć m.in. context.getSystemService
     * @param rootView       - layout, w którm będą tworzone pliedy input z listznmi
     * @param word           - słowo lub zdanie do wyświetlenia
     */
    public UnderlinedLettersEditText(Context context, ViewGroup rootView, String word) {
        // The constructor clears rootView, so any views already in it are lost; the boxes
        // themselves only appear after create().
        this.context = context;
        this.word = word;
        this.rootView = rootView;
        // Splitting on a single space means two spaces in a row give an empty word, which gets no
        // boxes but still counts as a word in answer and adds a separator space in getAnswer().
        wordsTab = word.split(" ");
        answer = new ArrayList<ArrayList<EditText>>();
        correctAnswer = null;
        this.rootView.removeAllViews();
    }

    public void create() {

        int myWidth = getScreenWidth();
        int fieldWidth = getEditTextFieldWidth();
        List<LinearLayout> linearLayoutList = new LinkedList<LinearLayout>();
        int numerLitery = 0;
        for (int slowo = 0; slowo < wordsTab.length; slowo++) {
            ArrayList<EditText> word = new ArrayList<EditText>();
            LinearLayout subLayout = new LinearLayout(context);
            subLayout.setOrientation(LinearLayout.HORIZONTAL);
            subLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            for (int i = 0; i < wordsTab[slowo].length(); i++) {
                EditText letterEditText = new EditText(context);
                setLetterEditTextConf(letterEditText, numerLitery, fieldWidth);
                subLayout.addView(letterEditText);//dodajemy do mniejszego linearLayout
                letterListEditText.add(letterEditText);
                word.add(letterEditText);
                numerLitery++;

                letterEditText.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if(event.getAction() == KeyEvent.ACTION_DOWN){
                            switch(keyCode)
                            {
                                case KeyEvent.KEYCODE_DEL:
                                    // Each box id equals its index in letterListEditText, so id-1
                                    // is the previous box; deleting at the start of a box moves
                                    // focus back and clears that box, but never from box 0.
                                    if(letterEditText.getSelectionStart() == 0 && letterEditText.getId() > 0) {
                                        letterListEditText.get(letterEditText.getId()-1).requestFocus();
                                        letterListEditText.get(letterEditText.getId()-1).setText("");
                                    }

                                    if(letterEditText.getSelectionEnd() != 0) {
                                        letterListEditText.get(letterEditText.getId()).setText("");
                                    }

                                    break;
                            }
                        }
                        // Returning false leaves the key to the default handling, so the box's own
                        // deletion still happens after this code runs.
                        return false;
                    }
                });

            }
            linearLayoutList.add(subLayout);//do listy nsubLayout
            answer.add(word);
        }

        /**
         * Dodanie gotowych layout'ów do layout rodzica
         */
        LinearLayout newSub = new LinearLayout(context);
        newSub.setOrientation(LinearLayout.HORIZONTAL);
        newSub.setGravity(Gravity.CENTER_HORIZONTAL);
        // The counter counts down to the last word layout so the row still being filled is
        // attached after the loop's final pass, whichever branch that pass took.
        int counter = linearLayoutList.size();
        int currentWidth = 0;
        for (LinearLayout layout : linearLayoutList) {
            counter--;
            int layoutWidth = layout.getChildCount() * fieldWidth;//szerokość wyrazu (linearLayout)
            // A fieldWidth margin is kept so the separator in front of the word also fits. For
            // example, with fieldWidth 60 and width 720, a 5-letter word (300) joins a row at 300
            // wide only if 300 + 300 + 60 < 720.
            if (currentWidth + layoutWidth + fieldWidth < myWidth) {//jeśli nowa szerokość nowego viewa i layoutu będzie mniejsza niż wielkość ekranu

                if (currentWidth > 0) {
                    TextView textView = new TextView(context);
                    textView.setWidth(fieldWidth);
                    textView.setText(" ");
                    newSub.addView(textView);//dodajemy do nowego layoutu fikcyjną spacje odseparwującą słowa
                    currentWidth += fieldWidth;//dodajemy wielkośc spacji
                }

                newSub.addView(layout);//dodajemy do nowego layout'a  layouta
                currentWidth += layoutWidth;//zwiekszamy CurrentWidth o szerokość słowa w letter'ach

            } else {//jesli nie starczy miesca to dodaj do widoku
                // When the first word is already too wide, this attaches the still-empty starting
                // row before the word moves to a new row.
                rootView.addView(newSub);//dodajemy stary wypełniony layout do rodzica
                newSub = new LinearLayout(context);//tworzymy nowy
                newSub.setOrientation(LinearLayout.HORIZONTAL);//ustawiamu orientacje
                newSub.setGravity(Gravity.CENTER_HORIZONTAL);//poyzycjonujemy w środku
                newSub.addView(layout);//dodajemy neoSub layoutr
                currentWidth = layoutWidth;//ustawiamy currentWidth w szerokość ostatniego sub layouta
            }

            if (counter == 0) {
                rootView.addView(newSub);
            }
        }
    }

    /**
     * funkcja zwracająca szerokość pojedynczego pola litery
     *
     * @return int (krótszy bok ekranu podzielony przez długość najdłuższego słowa, co najmniej 11)
     */

    private int getEditTextFieldWidth() {
        // The floor of 11 keeps boxes from growing past one eleventh of the shorter screen side
        // for short words. For example, shorter side 1080 with longest word 6 gives 1080 / 11 = 98
        // pixels per box.
        int maxLength = 11;
        for (String slowo : wordsTab) {
            if (slowo.length() > maxLength) {
                maxLength = slowo.length();
            }
        }

        int screenWidth;


        // Using the shorter side keeps the box size the same in portrait and landscape.
        if (getScreenWidth() < getScreenHeight()) {
            screenWidth = getScreenWidth();
        } else {
            screenWidth = getScreenHeight();
        }
        return screenWidth / maxLength;
    }

    private void setLetterEditTextConf(EditText letterEditText, int numerLitery, int width) {
        letterEditText.addTextChangedListener(this);//dodajemy ActionListener
        letterEditText.setEms(1);
        letterEditText.setMaxEms(1);
        letterEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        // The id doubles as the box's index into letterListEditText and into the spaceless word,
        // and other methods rely on that match.
        letterEditText.setId(numerLitery);
        letterEditText.setWidth(width);

        letterEditText.setPadding(0, 0, 0, 0);
        letterEditText.setGravity(Gravity.CENTER_HORIZONTAL);
        letterEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    private int getScreenWidth() {
        Display display = ((WindowManager) context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    private int getScreenHeight() {
        Display display = ((WindowManager) context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Remembers the box's letter (or its emptiness) and the cursor position before a change
        // the user makes in a focused box, so afterTextChanged can put them back when a second
        // character arrives.
        EditText focusedEditText = getFocusedLetter(letterListEditText);
        if(s.toString().length() <= 1 && focusedEditText != null) {
            setLetter(s.toString());

            setCursor(focusedEditText.getSelectionStart());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        Integer focused = null;
        EditText focusedEditText = getFocusedLetter(letterListEditText);

        if(focusedEditText != null) {
            focused = focusedEditText.getId();
        }

        //jeśli zawartość pola ma jeden znak

        //sprawdzamy czy nastepne pole jest pelne, jest to potrzebne by ominac wypelne pola i skierowac usera
        //do pierwszego wolnego pola

        if(focused != null && s.toString().length()== 1) {
            int i = 0;
            int pustychPolNastepnychPol = 1;
            // Skips over the boxes after the focused one that are already full, so focus lands on
            // the first empty box. If all of them are full, focus stays where it is.
            while (i == 0) {
                if (focused < getCountOfLetters() - pustychPolNastepnychPol
                        && letterListEditText.get(focused + pustychPolNastepnychPol).getText().length() == 1) {
                    pustychPolNastepnychPol++;


                } else {
                    i = 1;

                }
            }
            if (focused < getCountOfLetters() - pustychPolNastepnychPol) {
                letterListEditText.get(focused + pustychPolNastepnychPol).requestFocus();
                letterListEditText.get(focused + pustychPolNastepnychPol).setSelection(0);
            }
        }

        //pole ma więcej niż jeden znak - przywracamy zapamiętaną literę i pozycję kursora
        if(focused != null && s.toString().length() > 1) {
            // Typing into a full box, or pasting into an empty one, would give two characters, so
            // the remembered content and cursor are restored. The setText call fires this watcher
            // again, with at most one character.
            letterListEditText.get(focused).setText(getLetter());
            letterListEditText.get(focused).requestFocus();
            letterListEditText.get(focused).setSelection(cursor);
        }


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private EditText getFocusedLetter(ArrayList<EditText> listEditText) {
        for (EditText editText : listEditText) {
            if (editText.isFocused()) {
                return editText;
            }
        }

        return null;
    }

    private int getCountOfLetters(){
        int counter = 0;
        for(String slowo : wordsTab){
            counter += slowo.length();
        }

        return counter;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////  GETTERS/SETTERS /////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    public String getAnswer() {
        StringBuffer answerStringBuffer = new StringBuffer();

        for (ArrayList<EditText> list : answer) {
            for (EditText letter : list) {
                answerStringBuffer.append(letter.getText().toString());
            }
            // indexOf finds the first equal list, so the separator test checks position only while
            // no two word lists are equal.
            if (answer.indexOf(list) < answer.size() - 1) {
                answerStringBuffer.append(" ");
            }

        }
        return answerStringBuffer.toString();
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public Integer getCursor() {
        return cursor;
    }

    public void setCursor(Integer cursor) {
        this.cursor = cursor;
    }

    public ArrayList<EditText> getLetterListEditText() {
        return letterListEditText;
    }

    public void setLetterListEditText(ArrayList<EditText> letterListEditText) {
        this.letterListEditText = letterListEditText;
    }

    public void showAnswer(){

        char[] wordsChar = word.replace(" ","").toCharArray();
        for(EditText box : letterListEditText){
            // The watcher is taken off while filling in text, so filling a box does not move focus
            // or run the restore logic.
            box.removeTextChangedListener(this);
            box.setText(  Character.valueOf(wordsChar[box.getId()]).toString());
            box.addTextChangedListener(this);
        }
    }

    /**
     * Fills in a random percent of the letters, spaces not counted. A two-letter word always shows
     * one letter, and a single letter shows none. For example, 10 letters at 30 percent show 3.
     */
    public void showWordsFragment(int percent){
        //tworzymy tabele Char'ow na podstawie tlumaczenia
        char [] wordChar = word.replace(" ","").toCharArray();
        int count = 0;
        //okreslamy ile liter wyswietlamy w zaleznosci od długości tlumaczenia
        if(wordChar.length == 2)
            count = 1;
        if(wordChar.length > 2)
            count = (wordChar.length*percent)/100;

        TreeSet<Integer> innerPutsNumber = new TreeSet<Integer>();
        boolean innerPutsNumberDone;
        for(int i=0; i < count; i++){
            innerPutsNumberDone = false;
            // Adding to a TreeSet fails on a duplicate, so the draw repeats until a new position
            // comes up; count never exceeds the length, so this ends.
            while(!innerPutsNumberDone){
                innerPutsNumberDone = innerPutsNumber.add(new Random().nextInt(wordChar.length));//ilosc =pozycja wyswietlanego charu
            }
        }

           /*
            *przeszukiwanie inner puts i ustawienie "charów" w mListEditText na widoczność
            */
        for(Integer number : innerPutsNumber){
            //wstawienie wyswietlanej litery do pola
            // As in showAnswer, the watcher is off while the letter is filled in, so focus stays.
            letterListEditText.get(number).removeTextChangedListener(this);
            letterListEditText.get(number).setText(Character.valueOf(wordChar[number]).toString());
            letterListEditText.get(number).addTextChangedListener(this);
        }
    }


}
