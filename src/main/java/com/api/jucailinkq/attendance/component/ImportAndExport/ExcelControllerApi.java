/*
 * Registers ExcelController's inherited resource methods as a JAX-RS root resource at
 * /attendance/excel, and adds only a class logger of its own.
 */
package com.api.jucailinkq.attendance.component.ImportAndExport;

import com.engine.jucailinkq.attendance.component.ImportAndExport.web.ExcelController;

import javax.ws.rs.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/attendance/excel")
public class ExcelControllerApi extends ExcelController {
    private static final Logger log = LoggerFactory.getLogger(ExcelControllerApi.class);

}
