// A configuration for a long crawl on one worker whose text is changed by a pattern rewriter.
import com.ralbevex.crawler.LinkExtractor
import com.ralbevex.crawler.ResourceRewriter
import com.ralbevex.crawler.impl.PatternLinkExtractor
import com.ralbevex.crawler.impl.PatternResourceRewriter
import com.ralbevex.crawler.remote.di.BaseConfigurator
import com.ralbevex.crawler.remote.di.GlobalConfigurator

public class CrawlerConfigurator extends BaseConfigurator {

    public CrawlerConfigurator(GlobalConfigurator delegate) {
        super(delegate)
    }

    public String[] getStartUri() {
        return ["@SITE@/p/1"] as String[]
    }

    public int getNumWorkers() {
        return 1
    }

    public LinkExtractor createLinkExtractor() {
        return new PatternLinkExtractor('href="([^"]*)"', 1)
    }

    public ResourceRewriter createResourceRewriter() {
        return new PatternResourceRewriter("secret", "public")
    }
}
