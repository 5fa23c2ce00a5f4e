package it.nbf.ipermediacliente;

/** One row of NoteListAdapter: a text row ("S") or the row that loads the next block ("N"). */
public class NoteItem {
	/**
	 * Compared with "N" by ReferenzeActivity to find the row that loads the next block.
	 */
	private String noteFlag;
	private String text;

	public NoteItem(String noteFlag, String text) {
		this.noteFlag = noteFlag;
		this.text = text;
	}

	public String getNoteFlag() { return noteFlag; }
	public String getText() { return text; }
}
