/*
 * Holds a table split into a left and a right part, each with its own header cells and a flat
 * array of data cells; every cell is just a title.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

/**
 * Cells are listed row by row, each row holding as many cells as there are headers on its side.
 */
public class TableModal {
    @SerializedName("leftHeaders")
    private TableCell[] leftHeaders;
    @SerializedName("rightHeaders")
    private TableCell[] rightHeaders;
    @SerializedName("leftCellsData")
    private TableCell[] leftCellsData;
    /**
     * With 2 left headers and 6 left cells there are 3 rows, and the cell at row r, column c sits
     * at index r * 2 + c, so each cell count should be a multiple of its header count.
     */
    @SerializedName("rightCellsData")
    private TableCell[] rightCellsData;

    public TableCell[] getLeftHeaders() {
        return leftHeaders;
    }

    public void setLeftHeaders(TableCell[] leftHeaders) {
        this.leftHeaders = leftHeaders;
    }

    public TableCell[] getRightHeaders() {
        return rightHeaders;
    }

    public void setRightHeaders(TableCell[] rightHeaders) {
        this.rightHeaders = rightHeaders;
    }

    public TableCell[] getLeftCellsData() {
        return leftCellsData;
    }

    public void setLeftCellsData(TableCell[] leftCellsData) {
        this.leftCellsData = leftCellsData;
    }

    public TableCell[] getRightCellsData() {
        return rightCellsData;
    }

    public void setRightCellsData(TableCell[] rightCellsData) {
        this.rightCellsData = rightCellsData;
    }

    public static class TableCell {
        @SerializedName("title")
        private String title;

        public String getTitle() {
            return title;
        }

        /**
         * The only constructor, so a cell always starts with the given title.
         */
        public TableCell(String title) {
            this.title = title;
        }
    }
}
