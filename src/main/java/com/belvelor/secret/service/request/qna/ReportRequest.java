/*
 * Holds no fields, so Gson writes an instance as an empty JSON object.
 */
package com.belvelor.secret.service.request.qna;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Data
public class ReportRequest {
}
