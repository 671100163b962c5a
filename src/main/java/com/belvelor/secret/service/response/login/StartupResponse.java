/*
 * Holds one ConnectionDetails object, a nested type with no fields, under the JSON key
 * connectionDetails.
 */
package com.belvelor.secret.service.response.login;

import lombok.Data;

@Data
public class StartupResponse {

    private ConnectionDetails connectionDetails;

    public static class ConnectionDetails {
    }


}
