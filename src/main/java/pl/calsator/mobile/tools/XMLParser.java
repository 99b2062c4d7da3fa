/*
 * Turns XML read through an XmlPullParser into word, lesson, file and list-item models, dialog
 * title and content, or plain text. Most public methods run one scan: the event type starts at -1
 * so the first pass only advances the parser, then each start tag with the wanted name has its
 * attributes or text read, until END_DOCUMENT. getHtmlContent and the private readers instead walk
 * the children of the current element and rely on readText and skip leaving the parser on an end
 * tag. The scanning methods read to the end of the document, so each parser serves one such call.
 */
package pl.calsator.mobile.tools;

import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pl.calsator.mobile.enums.FileType;
import pl.calsator.mobile.models.FileModel;
import pl.calsator.mobile.models.LessonModel;
import pl.calsator.mobile.models.TableItemModel;
import pl.calsator.mobile.models.WordModel;

public class XMLParser {
    /**
     * Tag and attribute names matched against element names from the parser.
     */
    public static final String XML_TAG_ROOT_BLOCK = "Data";

    public static final String XML_TAG_LESSONS = "lessons";
    public static final String XML_TAG_LESSON = "lesson",
            XML_TAG_ATTRIBUTE_TOPIC = "topic",
            XML_TAG_ATTRIBUTE_LESSON = "lesson",
            XML_TAG_ATTRIBUTE_DBVER = "dbver",
            XML_TAG_ATTRIBUTE_ID = "id",
            XML_TAG_WORDS = "word",
            XML_TAG_ATTRIBUTE_VALUE = "value",
            XML_TAG_ATTRIBUTE_OLDVALUE = "oldValue",
            XML_TAG_ATTRIBUTE_MEANING = "meaning",
            XML_TAG_ATTRIBUTE_PRONUNCATION = "pronunciation",
            XML_TAG_ATTRIBUTE_LEVEL = "level";

    public static final String XML_TAG_TABLE = "tablica";
    public static final String XML_TAG_MEANING = "meaning";
    public static final String XML_TAG_SAMPLE = "sample";

    public static final String XML_TAG_FILES = "files";
    public static final String XML_TAG_FILE = "file",
            XML_TAG_ATTRIBUTE_NAME = "name",
            XML_TAG_TITLE = "title",
            XML_TAG_ATTRIBUTE_TITLE = "title",
            XML_TAG_ATTRIBUTE_TYPE = "type",
            XML_TAG_ATTRIBUTE_GROUP = "group";

    public static final String XML_TAG_CONTENT = "content";

    public static final String XML_TAG_WHEN = "when";

    public static final String XML_TAG_UPDATE = "update";


    public static List<WordModel> getWordsFromResources(XmlPullParser parser) throws XmlPullParserException, IOException {

        List<WordModel> results = new ArrayList<>();
        // -1 matches no event, so the switch is skipped on the first pass and parser.next()
        // fetches the first real event.
        int eventType = -1;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Word entries are the elements named by XML_TAG_LESSONS; an entry with a
                    // missing or non-numeric id or lesson attribute makes parseInt throw.
                    if ( (parser.getName()).equals(XML_TAG_LESSONS)) {
                        String id=parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_ID);
                        String value=parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_VALUE);
                        String meaning=parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_MEANING);
                        String pronuncation=parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_PRONUNCATION);
                        String level=parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_LEVEL);
                        String lesson=parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_LESSON);
                        Boolean known=false;
                        // Pronunciation is passed for two parameters, and known is always false.
                        WordModel word=new WordModel(Integer.parseInt(id), Integer.parseInt(lesson), value, pronuncation, pronuncation, meaning, level,known);
                        results.add(word);
                    }
                    break;
            }
            eventType = parser.next();
        }

        return results;
    }

    public static List<LessonModel> getLessonsFromResources(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<LessonModel> results = new ArrayList<>();
        int eventType = -1;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ((parser.getName()).equals(XML_TAG_LESSON)) {
                        String lesson = parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_LESSON);
                        String topic = parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_TOPIC);
                        String id = parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_ID);
                        String dbver = parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_DBVER);

                        // id and dbver go through parseInt, so each lesson element needs both as
                        // integers.
                        LessonModel lessonModel = new LessonModel(Integer.parseInt(id), Integer.parseInt(dbver), lesson, topic);
                        results.add(lessonModel);
                    }
                    break;
            }
            eventType = parser.next();
        }
        return results;
    }

    public static List<FileModel> getFilesFromResources(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<FileModel> results = new ArrayList<>();
        int eventType = -1;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ((parser.getName()).equals(XML_TAG_FILE)) {
                        FileType type = FileType.UNKNOWN;
                        String name = parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_NAME);
                        String title = parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_TITLE);
                        String meaning = parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_MEANING);
                        String typeString = parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_TYPE);
                        // The three checks are independent; a type string matching none keeps
                        // UNKNOWN, and a file element without a type attribute throws.
                        if(typeString.equals(FileType.HTML_CONTENT.getType()))
                            type = FileType.HTML_CONTENT;
                        if(typeString.equals(FileType.LIST_CONTENT.getType()))
                            type = FileType.LIST_CONTENT;
                        if(typeString.equals(FileType.PAGES.getType()))
                            type = FileType.PAGES;
                        FileModel fileModel = new FileModel(name, title, meaning, type);
                        results.add(fileModel);
                    }
                    break;
            }
            eventType = parser.next();
        }
        return results;
    }

    /**
     * A null groupName keeps every file; otherwise only files whose group attribute equals it, and
     * a file without a group throws.
     */
    public static List<FileModel> getFilesFromResources(XmlPullParser parser, String groupName) throws XmlPullParserException, IOException {
        List<FileModel> results = new ArrayList<>();
        int eventType = -1;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ((parser.getName()).equals(XML_TAG_FILE)) {
                        FileType type = FileType.UNKNOWN;
                        String name = parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_NAME);
                        String title = parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_TITLE);
                        String meaning = parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_MEANING);
                        String typeString = parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_TYPE);
                        if(typeString.equals(FileType.HTML_CONTENT.getType()))
                            type = FileType.HTML_CONTENT;
                        if(typeString.equals(FileType.LIST_CONTENT.getType()))
                            type = FileType.LIST_CONTENT;
                        if(typeString.equals(FileType.PAGES.getType()))
                            type = FileType.PAGES;
                        FileModel fileModel = new FileModel(name, title, meaning, type);
                        if(groupName==null) {
                            results.add(fileModel);
                        }else {
                            // The group attribute is read only when filtering, so it is required
                            // just in that case.
                            String group = parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_GROUP);
                            if (group.equals(groupName))
                                results.add(fileModel);
                        }

                    }
                    break;
            }
            eventType = parser.next();
        }
        return results;
    }

    /**
     * Joins the text of every when element in document order into one string; an empty when
     * element adds nothing.
     */
    public static String getVerbHtml(XmlPullParser parser) throws XmlPullParserException, IOException {
        String content = "";
        int eventType = -1;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ((parser.getName()).equals(XML_TAG_WHEN)) {
                        content += readText(parser);
                    }
                    break;
            }
            eventType = parser.next();
        }
        return content;
    }

    /**
     * Walks the children of the element the parser sits on and returns the text of the first
     * tablica child, skipping other children whole; the loop ends at the first end tag reached,
     * and without a tablica child the result is empty.
     */
    public static String getHtmlContent(XmlPullParser parser) throws XmlPullParserException, IOException {
        String content = "";
        while (parser.next() != parser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(XML_TAG_TABLE)) {
                // Holds because the name was checked just above; readText then moves the parser
                // past the table text.
                parser.require(XmlPullParser.START_TAG, null, XML_TAG_TABLE);
                content = readText(parser);
                break;
            } else {
                skip(parser);
            }
        }
        return content;
    }

    /**
     * Each word element becomes one item: its value attribute, its meaning and the samples that
     * follow.
     */
    public static List<TableItemModel> getListContent(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<TableItemModel> items = new ArrayList<>();
        int eventType = -1;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ((parser.getName()).equals(XML_TAG_WORDS)) {
                        String attValue = parser.getAttributeValue(null, XML_TAG_ATTRIBUTE_VALUE);
                        ArrayList<String> contents = readLine(parser);
                        // readLine puts the meaning at index 0, so removing it leaves only
                        // samples; for example meaning m with samples s1 and s2 yields the list
                        // [m, s1, s2], giving meaning m and contents [s1, s2].
                        String meaning = contents.get(0);
                        contents.remove(0);
                        items.add(new TableItemModel(attValue, meaning, contents));
                    }
                    break;
            }
            eventType = parser.next();
        }
        return items;
    }

    /**
     * A later title or content element overwrites an earlier one, and a missing one leaves an
     * empty string.
     */
    public static Pair<String, String> getDialogContent(XmlPullParser parser) throws XmlPullParserException, IOException {
        String dialogTitle = "";
        String dialogContent = "";
        int eventType = -1;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    if (tagName.equals(XML_TAG_TITLE))
                        dialogTitle = readText(parser);
                    if (tagName.equals(XML_TAG_CONTENT))
                        dialogContent = readText(parser);
                    break;
            }
            eventType = parser.next();
        }
        return new Pair<String, String>(dialogTitle, dialogContent);
    }

    /**
     * Reads one word element, leaving the parser on its end tag, because each meaning or sample is
     * consumed through to its own end tag and other children are skipped whole.
     */
    private static ArrayList<String> readLine(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, XML_TAG_WORDS);
        ArrayList<String> mean = new ArrayList<>();
        // index 0 holds the meaning, samples follow it
        mean.add("");
        while (parser.next() != parser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(XML_TAG_MEANING)) {
                String text=readMeaning(parser);
                // If several meaning elements occur, the last one wins; with none, index 0 keeps
                // the empty string.
                mean.set(0, text);
            } else if (name.equals(XML_TAG_SAMPLE)) {
                mean.add(readSample(parser));
            } else {
                skip(parser);
            }
        }
        return mean;
    }

    private static String readMeaning(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, XML_TAG_MEANING);
        return readText(parser);
    }

    private static String readSample(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, XML_TAG_SAMPLE);
        return readText(parser);
    }

    /**
     * Returns the element's direct text and moves on to its end tag; an empty element gives an
     * empty string with the parser already on that end tag.
     */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Consumes the current element with all its descendants by counting depth; for example with a
     * containing an empty b, the events go a start depth 1, b start 2, b end 1, a end 0.
     */
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // skip only works from a start tag, so any other position throws.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
