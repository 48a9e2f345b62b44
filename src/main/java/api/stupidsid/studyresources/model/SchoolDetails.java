/*
 * Mutable record of one school entry holding school, degree, year, grade and free-form notes, each
 * a string stored and returned without checks.
 */
package api.stupidsid.studyresources.model;

public class SchoolDetails  {

    private String school;
    private String degree;
    /**
     * Year and grade are text, not numbers, so no ordering, range or format is enforced on them.
     */
    private String year;
    private String grade;
    private String notes;

    public String getNotes() {
        return notes;
    }


    public String getGrade() {
        return grade;
    }

    public String getYear() {
        return year;
    }

    public String getSchool() {
        return school;
    }

    public String getDegree() {
        return degree;
    }

    public void setNotes(String notes) {

        this.notes = notes;
    }

    public void setGrade(String grade) {

        this.grade = grade;
    }

    public void setYear(String year) {

        this.year = year;
    }

    public void setSchool(String school) {

        this.school = school;
    }


    public void setDegree(String degree) {

        this.degree = degree;
    }


}
