/*
 * The movements list is shared by the adapter and the parser: each reply is handed to
 * MovimentoListParser together with that list. nextBlock advances only on a reply without a host
 * or application error.
 */
package it.nbf.ipermediacliente;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import it.nbf.menu.Movimento;
import it.nbf.menu.MovimentoListParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/** The movements of the card (MOVLIST), a block at a time; the "N" row loads the next block. */
public class MovimentoActivity extends FramedActivity {
    private final List<Movimento> movements = new ArrayList<Movimento>();
    private MovimentoAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrame(R.layout.framelist_layout);
        ListView list = (ListView) findViewById(R.id.frame_list);
        adapter = new MovimentoAdapter(this, R.layout.movimentorow_layout, movements);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row without "S" is the load-more row; it is taken out before the next block is
                // asked for, so it does not stay among the movements.
                if (!movements.get(position).getHasData().equals("S")) {
                    movements.remove(position);
                    adapter.notifyDataSetChanged();
                    loadBlock("MOVLIST");
                }
            }
        });
        if (checkOnline()) loadBlock("MOVLIST");
    }

    @Override
    public void handleDocument(Boolean success, Document doc, String type, String extra) {
        if (!success) {
            alert(extra);
            return;
        }
        try {
            MovimentoListParser parser = new MovimentoListParser(doc, this, movements);
            if (noError(parser.getHostError(), parser.getAppError())) nextBlock = parser.getNextBlock();
        } catch (Exception e) {
            alert(getString(R.string.lbl_erroreope));
        }
        // Runs even after an error, as the parser may already have changed the list.
        adapter.notifyDataSetChanged();
    }
}
