/*
 * Gives the JUnit test classes in this package shared setup and helpers. Before each test it
 * points GCONST at an empty root path and the server name ecology, and after each test it prints a
 * marker line. The three Create methods build EasyMock HttpServletRequest mocks that answer
 * getParameter from a map plus fixed entries. They return a session mock holding a User, and they
 * switch everything to replay before returning. getUrl and loadjson read text files relative to
 * the classpath root.
 */
package web;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.easymock.EasyMock;
import org.junit.After;
import org.junit.Before;

import weaver.general.GCONST;
import weaver.hrm.User;

public class beforlog
{
    @Before
    public void init()
    {
        // JUnit runs this before every test in a subclass, so platform code that reads GCONST sees
        // these values.
        GCONST.setRootPath("");
        GCONST.setServerName("ecology");
        System.out.println("----------------开始----------------");
    }
    @After
    public void demoAfter() throws Exception
    {
        System.out.println("-----------------结束---------------");
    }

    /**
     * 工具类
     * 模拟请求参数构建request
     * @param map
     * @return
     */
    public HttpServletRequest CreateHttpServletOrmap(Map<String, Object> map) {
        // A default mock, not a nice one: after replay, any call not recorded below throws
        // AssertionError. Each recorded getParameter answers once, so a second read of the same
        // key also fails.
        HttpServletRequest httpServletRequest = EasyMock.createMock(HttpServletRequest.class);
        for (String key : map.keySet()) {
            // Each value goes through toString, so a null value throws NullPointerException here.
            // A key equal to one of the fixed names below gets two expectations, which answer
            // successive calls in the order they were recorded.
            EasyMock.expect(httpServletRequest.getParameter(key)).andReturn(map.get(key).toString());
        }
        EasyMock.expect(httpServletRequest.getParameter("2123")).andReturn("123");

        // A strict mock also checks call order, though only the single getAttribute call is
        // recorded on it.
        HttpSession session = EasyMock.createStrictMock(HttpSession.class);

        EasyMock.expect(httpServletRequest.getParameter("f_weaver_belongto_userid")).andReturn("1");
        EasyMock.expect(httpServletRequest.getParameter("f_weaver_belongto_usertype")).andReturn("0");
        EasyMock.expect(session.getAttribute("weaver_user@bean")).andReturn(new User(290464));
        // andStubReturn lets getSession(true) be called any number of times, unlike the once-only
        // expectations above.
        EasyMock.expect(httpServletRequest.getSession(true)).andStubReturn(session);

        // Replay must come after every expect call. Nothing here calls verify, so expectations a
        // test never uses do not fail it.
        EasyMock.replay(httpServletRequest, session);

        return httpServletRequest;
    }

    /**
     * 工具类
     * 模拟请求参数构建request
     * @param map
     * @return
     */
    public HttpServletRequest CreateHttpServletOr(Map<String, Object> map)
    {
        // Same setup as CreateHttpServletOrmap, except that the user id parameter and the session
        // User share one fixed id.
        HttpServletRequest httpServletRequest = EasyMock.createMock(HttpServletRequest.class);

        for (String key : map.keySet()) {
            EasyMock.expect(httpServletRequest.getParameter(key)).andReturn(map.get(key).toString());
        }

        EasyMock.expect(httpServletRequest.getParameter("2123")).andReturn("123");

        HttpSession session = EasyMock.createStrictMock(HttpSession.class);

        EasyMock.expect(httpServletRequest.getParameter("f_weaver_belongto_userid")).andReturn("26347");
        EasyMock.expect(httpServletRequest.getParameter("f_weaver_belongto_usertype")).andReturn("0");
        EasyMock.expect(session.getAttribute("weaver_user@bean")).andReturn(new User(26347));
        EasyMock.expect(httpServletRequest.getSession(true)).andStubReturn(session);

        EasyMock.replay(httpServletRequest, session);

        return httpServletRequest;
    }

    /**
     * 工具类
     * 模拟请求参数构建request
     * @param map
     * @return
     */
    public HttpServletRequest CreateHttpServletworkflowtodu(Map<String, Object> map, Map<String, String> headmap)
    {
        // Adds one getHeader expectation per headmap entry on top of the parameter and session
        // setup used by CreateHttpServletOr.
        HttpServletRequest httpServletRequest = EasyMock.createMock(HttpServletRequest.class);
        for (String key : map.keySet()) {
            EasyMock.expect(httpServletRequest.getParameter(key)).andReturn(map.get(key).toString());
        }
        for (String key : headmap.keySet())
        {
            EasyMock.expect(httpServletRequest.getHeader(key)).andReturn(headmap.get(key).toString());
        }
        EasyMock.expect(httpServletRequest.getParameter("2123")).andReturn("123");

        HttpSession session = EasyMock.createStrictMock(HttpSession.class);

        EasyMock.expect(httpServletRequest.getParameter("f_weaver_belongto_userid")).andReturn("26347");
        EasyMock.expect(httpServletRequest.getParameter("f_weaver_belongto_usertype")).andReturn("0");
        EasyMock.expect(session.getAttribute("weaver_user@bean")).andReturn(new User(26347));
        EasyMock.expect(httpServletRequest.getSession(true)).andStubReturn(session);

        EasyMock.replay(httpServletRequest, session);

        return httpServletRequest;
    }

    // classpath root without its trailing slash (and without the slash before a Windows drive letter)
    public String getUrl() {
        String value = this.getClass().getResource("/").getPath();
        if (value.length() > 1) {
            // Example: "/C:/proj/classes/" has ':' at index 2, so substring(1, length-1) gives
            // "C:/proj/classes". "/home/u/classes/" has no colon there, so only the trailing slash
            // is dropped, giving "/home/u/classes". A one-character path such as "/" is returned
            // unchanged.
            return value.substring(value.indexOf(':') == 2 ? 1 : 0, value.length() - 1);
        }
        return value;
    }
    public String  loadjson(String path) {
        // The path is appended directly with no separator, so it should begin with a slash, for
        // example "/data.json".
        path=getUrl()+path;
        String  str="";
        try {
            File file = new File(path);
            FileReader fileReader=new FileReader(file);
            BufferedReader bReader=new BufferedReader(fileReader);
            StringBuilder sb=new StringBuilder();
            String s="";
            while((s=bReader.readLine())!=null){
                // Every line gets a newline, so the text of a non-empty file always ends in "\n",
                // and an empty file yields "". Each line is also echoed to standard output.
                sb.append(s+"\n");
                System.out.println(s);
            }
            bReader.close();
            str = sb.toString();
        } catch ( IOException e) {
            // Wraps the checked exception so callers need no throws clause; a missing or
            // unreadable file fails the test here.
            throw new UncheckedIOException(e);
        }
        return str;
    }
}
