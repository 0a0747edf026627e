// A capture configuration as a site owner writes it: links rewritten to file names, the report
// mailed through the script's own Mailer, empty folders cleaned and a command run afterwards.
import com.ralbevex.crawler.LinkExtractor
import com.ralbevex.crawler.Mailer
import com.ralbevex.crawler.ResourceRewriter
import com.ralbevex.crawler.impl.DefaultFilenameResourceRewriter
import com.ralbevex.crawler.impl.PatternLinkExtractor
import com.ralbevex.crawler.remote.di.BaseConfigurator
import com.ralbevex.crawler.remote.di.GlobalConfigurator

public class CrawlerConfigurator extends BaseConfigurator {

    public CrawlerConfigurator(GlobalConfigurator delegate) {
        super(delegate)
    }

    public String[] getStartUri() {
        return ["@SITE@/index.html"] as String[]
    }

    public LinkExtractor createLinkExtractor() {
        return new PatternLinkExtractor('(?:href|src)="(/[^"]*)"', 1)
    }

    public ResourceRewriter createResourceRewriter() {
        return new DefaultFilenameResourceRewriter('(?:href|src)="(/[^"]*)"', 1)
    }

    public Mailer createMailer() {
        File out = new File(getBase(), getName() + "/mail.txt")
        return { String subject, String body -> out.text = subject + "\n" + body } as Mailer
    }

    public boolean isCleanEmptyDirs() {
        return true
    }

    public String getPostExecutionCommand() {
        return "touch " + new File(getBase(), getName() + "/done.txt").getPath()
    }
}
