// Stand-in for the Facebook SDK's Graph API response (sign-in service). The app reads only the
// JSON object handed next to it.
package com.facebook;

public class GraphResponse {
}
