package it.nbf.menu;

/**
 * One row of the NEWSLIST reply. rowType is "S" for a post and "N" for the row that loads the
 * next block; socialType "01".."07" tells how the post is drawn and opened.
 */
public class NewsItem
{
	private String id;
	private String socialType;
	private String title;
	private String description;
	private String imageUrl;
	private String rowType;

	/**
	 * Values are stored as given. NewsResponse builds the "N" row with "" in every field, so that
	 * row never holds null.
	 */
	public NewsItem(String id, String socialType, String title, String description, String imageUrl, String rowType)
	{
		this.id = id;
		this.socialType = socialType;
		this.title = title;
		this.description = description;
		this.imageUrl = imageUrl;
		this.rowType = rowType;
	}

	public String getId() { return id; }
	public String getSocialType() { return socialType; }
	public String getTitle() { return title; }
	public String getDescription() { return description; }
	public String getImageUrl() { return imageUrl; }
	public String getRowType() { return rowType; }
}
