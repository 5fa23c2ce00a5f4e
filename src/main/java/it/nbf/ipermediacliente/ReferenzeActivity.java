/*
 * Keeps two parallel lists, the parsed references and the NoteItem rows the adapter shows, and
 * rebuilds the rows from the references after each reply. onCreate asks for the first block when
 * online. Tapping the "N" row drops it from both lists and asks for the next block, whose reply
 * handleDocument parses into the references list.
 */
package it.nbf.ipermediacliente;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import it.nbf.menu.Reference;
import it.nbf.menu.ReferenceListParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * The references of the customer (REFERENZELIST), a block at a time, shown by NoteListAdapter
 * with the description as the text; the "N" row loads the next block.
 */
public class ReferenzeActivity extends FramedActivity {
    private final List<Reference> references = new ArrayList<Reference>();
    private final List<NoteItem> notes = new ArrayList<NoteItem>();
    private NoteListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrame(R.layout.framelist_layout);
        ListView list = (ListView) findViewById(R.id.frame_list);
        adapter = new NoteListAdapter(this, R.layout.notelistrow_layout, notes);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same position is removed from both lists so they stay aligned before the
                // next block's entries are appended.
                if (notes.get(position).getNoteFlag().equals("N")) {
                    references.remove(position);
                    notes.remove(position);
                    adapter.notifyDataSetChanged();
                    loadBlock("REFERENZELIST");
                }
            }
        });
        if (checkOnline()) loadBlock("REFERENZELIST");
    }

    @Override
    public void handleDocument(Boolean success, Document doc, String type, String extra) {
        if (!success) {
            alert(extra);
            return;
        }
        try {
            ReferenceListParser parser = new ReferenceListParser(doc, this, references);
            // nextBlock advances only when noError accepts both error strings, so a rejected reply
            // leaves the next request on the same block.
            if (noError(parser.getHostError(), parser.getAppError())) nextBlock = parser.getNextBlock();
        } catch (Exception e) {
            alert(getString(R.string.lbl_erroreope));
        }
        // This also runs after a parse exception, so the rows match whatever the references list
        // holds at that point.
        notes.clear();
        for (Reference reference : references) notes.add(new NoteItem(reference.getHasData(), reference.getDescription()));
        adapter.notifyDataSetChanged();
    }
}
