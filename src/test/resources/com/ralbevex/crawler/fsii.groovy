// A configuration on the FSII link extractor and rewriter, archiving every body in a zip and
// listing the fetched URLs in a streaming inventory.
import com.ralbevex.crawler.Auditor
import com.ralbevex.crawler.Inventory
import com.ralbevex.crawler.LinkExtractor
import com.ralbevex.crawler.ResourceRewriter
import com.ralbevex.crawler.impl.FileWithArchiveZipAuditor
import com.ralbevex.crawler.impl.StreamingFileInventory
import com.ralbevex.crawler.remote.di.BaseConfigurator
import com.ralbevex.crawler.remote.di.GlobalConfigurator
import com.ralbevex.firstsite.link.extractor.FSIIPatternLinkExtractor
import com.ralbevex.firstsite.resource.rewriter.FSIIResourceRewriter

public class CrawlerConfigurator extends BaseConfigurator {

    public CrawlerConfigurator(GlobalConfigurator delegate) {
        super(delegate)
    }

    public String[] getStartUri() {
        return ["@SITE@/index.html"] as String[]
    }

    public LinkExtractor createLinkExtractor() {
        return new FSIIPatternLinkExtractor('href="([^"]*)"', 1)
    }

    public ResourceRewriter createResourceRewriter() {
        return new FSIIResourceRewriter('href="([^"]*)"', 1)
    }

    public Auditor createAuditor() {
        return new FileWithArchiveZipAuditor(new File(getBase(), getName() + "/audit.log"),
                new File(getBase(), getName() + "/site.zip"))
    }

    public Inventory createInventory() {
        return new StreamingFileInventory(new File(getBase(), getName() + "/urls.txt"))
    }
}
