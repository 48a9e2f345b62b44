/*
 * Each getter hands back exactly what the matching setter stored, with no trimming or checks. The
 * five properties are independent, so setting one never affects another.
 */
package api.stupidsid.studyresources.model;

/**
 * Plain holder for a course's title, subtitle, author, summary and description. Fields stay null
 * until set.
 */
public class CourseDetails {

    private String title;
    private String subtitle;
    private String author;
    private String summary;
    private String description;

    public String getAuthor() {
        return author;
    }


    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {

        return subtitle;
    }

    /**
     * Setters accept null as well as empty text and store either unchanged, so a getter can return
     * null even after a set.
     */
    public void setAuthor(String author) {

        this.author = author;
    }

    public void setSummary(String summary) {

        this.summary = summary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {

        this.title = title;
    }

    public void setSubtitle(String subtitle) {

        this.subtitle = subtitle;
    }
}
