/*
 * Holds one news item as a serializable bean: title, description, author, link, image bytes and
 * publication date, each with a plain getter and setter that does no checks, so any field may be
 * null.
 */
package esac.archive.pla.common.model.transferobjects;

import java.io.Serializable;
import java.util.Date;

/**
 * A news item.
 */
public class NewsTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String description;
	private String author;
	private String link;
	/**
	 * The array is stored and returned as the same reference, so a caller changing it also changes
	 * this item.
	 */
	private byte[] image;
	private Date published;

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(final String author) {
		this.author = author;
	}

	public String getLink() {
		return link;
	}

	public void setLink(final String link) {
		this.link = link;
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(final byte[] image) {
		this.image = image;
	}

	public Date getPublished() {
		return published;
	}

	public void setPublished(final Date published) {
		this.published = published;
	}
}
