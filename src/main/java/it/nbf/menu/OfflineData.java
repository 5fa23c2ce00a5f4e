package it.nbf.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of the offline_data file. serialize joins them into the one line the file holds.
 */
public class OfflineData
{
	private List<String> lines = new ArrayList<String>();

	public void addLine(String line)
	{
		// The -1 limit keeps empty parts, so "a#|##|#" adds "a", "" and "".
		for (String part : line.split("#\\|#", -1)) lines.add(part);
	}

	public String serialize()
	{
		return String.join("#|#", lines);
	}
}
