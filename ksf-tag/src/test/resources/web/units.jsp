<%@ taglib prefix="ksf" uri="urn:ksf:tags" %><ksf:formatUnit value="1536" unit="bytes"/>|<ksf:formatUnit value="2500000" unit="Hz"/>
