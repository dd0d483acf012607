<%@ taglib prefix="ksf" uri="urn:ksf:tags" %><ksf:formatUnit value="abc"/>
