package app.model.filter;

/**
 * One row of FILTER: the category filter of the agenda.
 */
public class Filter2 {

    int id;
    int categoryId;
    int option;

    public Filter2() {}

    public void setId(int id) {
        this.id = id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setOption(int option) {
        this.option = option;
    }

    // Names the callers use for the columns above.
    public int getFilterOption() {
        return option;
    }
}
