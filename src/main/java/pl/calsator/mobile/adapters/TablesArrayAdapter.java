/*
 * Lists FileModel entries with their title and meaning, and opens the chosen one in ModalActivity.
 * A click on a row picks the fragment class from the file's type. It then adds the title, the file
 * path under the adapter's folder and a menu index to the intent, and hands the intent to
 * LoadIntent, which is executed.
 */
package pl.calsator.mobile.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pl.calsator.mobile.enums.FileType;
import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.fragments.TablesListFragment;
import pl.calsator.mobile.fragments.TablesPagesFragment;
import pl.calsator.mobile.fragments.TablesTextFragment;
import pl.calsator.mobile.learning.app.ModalActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.FileModel;
import pl.calsator.mobile.tasks.LoadIntent;

public class TablesArrayAdapter extends ArrayAdapter<FileModel> {
    /**
     * Intent extra keys for the screen that receives the intent: TITLE carries the entry title and
     * XML_FILE_LOCATION its relative file path.
     */
    public static String TITLE = "title";
    public static String XML_FILE_LOCATION = "file_path";

    private final Context context;
    private final List<FileModel> values;
    /**
     * Prefix that is joined to each file name with a slash to form the path extra.
     */
    private String folder;

    public TablesArrayAdapter(final Context context, final List<FileModel> values, final String folder) {
        super(context, R.layout.view_simple_item, values);
        this.context = context;
        this.values = values;
        this.folder = folder;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so each row gets its
        // own click listener bound to its position.
        View rowView = inflater.inflate(R.layout.view_simple_item, parent, false);
        TextView name = rowView.findViewById(R.id.name);
        TextView subname = rowView.findViewById(R.id.subname);
        name.setText(values.get(position).getTitle());
        subname.setText(values.get(position).getMeaning());

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(v.getContext(), ModalActivity.class);
                String modalTag = "";

                // The three type checks are independent; if none matches, the fragment tag extra
                // keeps the empty string it started with.
                if (values.get(position).getType() == FileType.LIST_CONTENT) {
                    modalTag = TablesListFragment.class.getName();
                }
                if (values.get(position).getType() == FileType.HTML_CONTENT) {
                    modalTag = TablesTextFragment.class.getName();
                }
                if (values.get(position).getType() == FileType.PAGES) {
                    modalTag = TablesPagesFragment.class.getName();
                }

                intent.putExtra(ModalActivity.FragmentObjectTag, modalTag);
                intent.putExtra(TITLE, values.get(position).getTitle());
                // For example, folder "tables" and file name "a.xml" give "tables/a.xml".
                intent.putExtra(XML_FILE_LOCATION, folder + "/" + values.get(position).getFileName());
                intent.putExtra("MENU_INDEX", MainMenu.BLANK.getIndex());
                new LoadIntent(v.getContext(), intent).execute();
            }
        });

        return rowView;
    }
}
