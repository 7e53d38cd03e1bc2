/*
 * Stand-in for the maker's native XLSX writer (com.zenvetia.exchange), which can't be had: one open
 * workbook at a time, written with Apache POI.
 */
package com.zenvetia.exchange;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.FileOutputStream;
import java.io.IOException;

public class JNISDK_XLSX {
    private static XSSFWorkbook sWorkbook;
    private static Sheet sSheet;
    private static String sFileName;

    /** Starts a workbook for fileName; workDir is not needed. An empty sheetName gives "Sheet1". */
    public static int OpenFile(byte[] fileName, byte[] workDir, byte[] sheetName) {
        String name = new String(sheetName);
        sWorkbook = new XSSFWorkbook();
        sSheet = sWorkbook.createSheet(name.isEmpty() ? "Sheet1" : name);
        sFileName = new String(fileName);
        return 0;
    }

    /** Writes text (platform charset) into the cell at row, col. */
    public static int WriteRecordString(int row, int col, byte[] text) {
        Row r = sSheet.getRow(row);
        if (r == null) r = sSheet.createRow(row);
        r.createCell(col).setCellValue(new String(text));
        return 0;
    }

    /** Gives the columns firstCol..lastCol the text format and a width of about width characters. */
    public static int SettingColumnTextFormat(int firstCol, int lastCol, int width) {
        CellStyle style = sWorkbook.createCellStyle();
        style.setDataFormat(sWorkbook.createDataFormat().getFormat("@"));
        for (int col = firstCol; col <= lastCol; col++) {
            sSheet.setDefaultColumnStyle(col, style);
            if (width > 0) sSheet.setColumnWidth(col, Math.min(width, 255) * 256);
        }
        return 0;
    }

    /** Writes the workbook to its file and closes it. */
    public static int CloseFile() {
        try (XSSFWorkbook workbook = sWorkbook; FileOutputStream out = new FileOutputStream(sFileName)) {
            workbook.write(out);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
