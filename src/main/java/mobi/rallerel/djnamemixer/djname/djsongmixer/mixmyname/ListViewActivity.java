package mobi.rallerel.djnamemixer.djname.djsongmixer.mixmyname;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * The songs of the Music folder, one row a file in name order. A tap hands the file's path back
 * to the studio under "url"; back hands back nothing.
 */
public class ListViewActivity extends ListActivity {
    private File[] songs;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        songs = music.listFiles(File::isFile);
        if (songs == null) {
            songs = new File[0];
        }
        Arrays.sort(songs);
        String[] names = new String[songs.length];
        for (int i = 0; i < songs.length; i++) {
            names[i] = songs[i].getName();
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra("url", songs[position].getAbsolutePath()));
        finish();
    }
}
