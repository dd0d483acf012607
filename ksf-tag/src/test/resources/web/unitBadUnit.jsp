<%@ taglib prefix="ksf" uri="urn:ksf:tags" %><ksf:formatUnit value="1" unit="parsecs"/>
