/*
 * Streams lists of annotated row objects to an HTTP response as a downloadable Excel workbook.
 */
package com.ralvalia.common.util.excel;

import com.alibaba.excel.EasyExcel;
import com.ralvalia.common.exception.BizException;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public final class ExcelUtils {

    private ExcelUtils() {
    }

    /**
     * Writes the rows as an .xlsx attachment; the headers come from the class's @ExcelProperty names.
     */
    public static <T> void writeExcel(HttpServletResponse res, List<T> data, Class<T> clazz, String fileName) {
        res.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        res.setCharacterEncoding(StandardCharsets.UTF_8.name());
        // URLEncoder encodes spaces as "+", which the filename* form would show literally, so they
        // become %20. For example, "a b.xlsx" is sent as "a%20b.xlsx".
        String name = URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
        res.setHeader("Content-Disposition", "attachment;filename*=utf-8''" + name);
        try {
            // Writes all rows to a single sheet. An I/O failure is rethrown as a BizException with
            // a fixed message, and the IOException itself is dropped.
            EasyExcel.write(res.getOutputStream(), clazz).sheet().doWrite(data);
        } catch (IOException e) {
            throw new BizException("导出失败");
        }
    }
}
