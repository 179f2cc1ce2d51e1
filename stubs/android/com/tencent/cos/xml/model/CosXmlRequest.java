// Stand-in for Tencent COS's com.tencent.cos.xml.model.CosXmlRequest (not served here): the request a
// result belongs to; this app reads nothing from it.
package com.tencent.cos.xml.model;

public class CosXmlRequest {
}
